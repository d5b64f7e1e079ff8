import java.io.DataInputStream;

/**
 * A message of the gateway tunnel that reads its header from the stream: 0 on success, -1 on
 * failure.
 */
public interface Message
{
  /**
   * No checked exception is declared, so an implementation must turn read errors into the -1
   * result.
   */
  public int readHeader(DataInputStream in);
}
