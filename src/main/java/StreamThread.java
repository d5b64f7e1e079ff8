/*
 * Forwards bytes read from an input stream to an output stream through the session's writeBuffer,
 * and keeps the connection alive on read timeouts. run loops until end of stream, a failed
 * keep-alive or any other exception. It then flushes an end marker and hands itself back to the
 * session to be shut down and released.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class StreamThread extends SessionHandler
                          implements MessageTypes
{
   /**
    * Set at construction and moved forward only after a successful write, not after keep-alives.
    */
   private long lastActivity = System.currentTimeMillis();
    private int mode = 0;


   protected int sendKeepAlive(DataOutputStream out)
   {
      // Returns 0 once all four writes succeed and -1 on an IOException.
      try
      {
         // dummy message used as keep alive
         out.writeByte(1);
         out.writeShort(4);
         out.writeInt(0);
         out.writeInt(0);
      }
      catch (IOException ex)
      {
         System.out.println("ReaderWriterEncrypt caught exception while sending dummy msg:");
         ex.printStackTrace();
         return -1;
      }
      return 0;
   }

   public long getLastActivity() {
	   return lastActivity;
	}


   /******************************
    *  Parameterized Constructor
    ******************************/
   public StreamThread(MessageSession msgSession,
                       InputStream is,
                       OutputStream os,
                       int mode)

   {
      super(msgSession, is, os);
      this.mode = mode;
   }


   /******************************
    *  Thread run method
    *****************************/
   public void run()
   {
      int          numbytes = 0;
      byte[]       msg = null;
      ByteTranslator     m = new ByteTranslator();

      try
      {
         msg = new byte[BUFFER_SIZE];
         while (running)
         {
            try
            {
               // Reads at most BUFFER_SIZE / 2, that is 4096 bytes, per pass into the 8192-byte
               // array.
               numbytes = input.read(msg, 0, BUFFER_SIZE / 2);
               if (numbytes > 0)
               {
            	   m.assignData(msg,numbytes);
            	   if (sessionManager.writeBuffer(m, output) == 0)
            	   {
            		   dataSent = true;
            		   lastActivity = System.currentTimeMillis();
                	  }
               }
               else if (numbytes == 0)
               {
                  // A zero-byte read is only logged, and the loop keeps reading.
                  System.out.println("ReaderWriterEncrypt received 0 bytes");
               } else {
            	   /*else < 0 fin indicator*/
            	   running = false;
            	   break;
               }
            }
            catch (InterruptedIOException ex)
            {
               // Send ping to see if there's still a connection
               if (sessionManager.sendKeepAlive(output) == -1 )
               {
            	   // A read timeout arrives as InterruptedIOException, and the loop ends only if
            	   // the session's keep-alive write then fails.
            	   running = false;
            	   break;
               }
            }
            catch (Exception ex)
            {
               System.out.println("ReaderWriterEncrypt caught exception:");
               ex.printStackTrace();
               running = false;
               break;
            }
          } // end while
       } // end try
       finally
       {
    	   // Runs on every exit path. sessionManager is cleared last, so this handler is finished
    	   // after one run.
    	   sessionManager.flushBuffer(m, output);

    	   sessionManager.shutdown(this);
    	   sessionManager.onHandlerDone(this);
    	   sessionManager = null;
      } // end finally
   }


}
