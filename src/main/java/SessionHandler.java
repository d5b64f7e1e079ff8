/*
 * Abstract StreamHandler subclass that hands the session and both streams to its superclass and
 * forwards shutdown and closeStreams unchanged; subclasses supply run.
 */
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SessionHandler extends StreamHandler
{
  public SessionHandler(MessageSession m, InputStream i, OutputStream o)
  {
    super(m, i, o);

    return;
  }

  public void shutdown()
  {
    super.shutdown();

    return;
  }

  public abstract void run();

  public void closeStreams()
  {
    super.closeStreams();

    return;
  }
}
