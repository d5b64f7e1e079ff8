/*
 * Abstract Runnable base that moves data between a DataInputStream and a DataOutputStream for a
 * MessageSession. Subclasses implement run and getLastActivity and set dataSent when they write.
 * shutdown or halt, called from another thread, clears running and closes both streams.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamHandler implements Runnable
{
   protected      MessageSession     sessionManager;
   protected      boolean     dataSent = false;
   /**
    * volatile so that a run loop sees a stop requested from another thread.
    */
   protected      volatile boolean     running = true;
   protected      DataOutputStream     output;
   protected final      int    BUFFER_SIZE = 8192;

   protected      DataInputStream      input;

   public boolean isRunning()
   {
      return running;
   }

   public abstract void run();

   public void shutdown()
   {
      running = false;
      closeStreams();
   }

   public void halt()
   {
     running = false;
      closeStreams();
   }

   public void clearDataSent()
   {
      dataSent = false;
   }


   /**
    * Each stream is set to null even when close throws, and a null stream is skipped, so later
    * calls do nothing more.
    */
   void closeStreams()
   {
      // Close streams
      if (input != null)
      {
         try
         {
            input.close();
         }
         catch (Exception ex)
         {
         }
         finally
         {
            input = null;
         }
      }
      if (output != null)
      {
         try
         {
            output.close();
         }
         catch (Exception ex)
         {
         }
         finally
         {
            output = null;
         }
      }
   }

   public StreamHandler(MessageSession msgSession,
                          InputStream in,
                          OutputStream out)
   {
      sessionManager = msgSession;
      input = new DataInputStream(in);
      output = new DataOutputStream(out);
   }

   public boolean hasDataSent()
   {
      return dataSent;
   }

   public abstract long getLastActivity();
}
