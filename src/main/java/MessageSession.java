import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** MessageSession - Base class for server session
  *                  This class defines the methods of a server session
*/
public abstract class MessageSession 
				implements MessageTypes
{
   protected      boolean     connected = false;

   public abstract void reset();

   // Stop the given worker thread
   public synchronized void shutdown(StreamHandler workerThread)
   {
     workerThread.shutdown();
   }

   /**
    * All writes share this session's lock, so handlers on one session never interleave messages.
    * Returns -1 once the handler's output is closed and null.
    */
   public synchronized int writeBuffer(ByteTranslator m, DataOutputStream output)
   {
      if (output != null)
      {
         return m.writeMsg(output);
      }
      return -1;
   }

   // Read a single message from the given stream
   public synchronized int readBuffer(ByteTranslator m, DataInputStream input)
   {
      if (input != null)
      {
         return m.readMsg(input);
      }
      return -1;
   }

   public synchronized void onHandlerDone(StreamHandler ms)
   {
   }

   public abstract int getStatus();

   /**
    * Writes nothing when output is null.
    */
   public synchronized void flushBuffer(ByteTranslator m, DataOutputStream output)
   {
      if (output != null)
      {
         m.writeEndMarker(output);
      }
   }


   // Wake the thread that is waiting on this session
   public synchronized void wake()
   {
      // Wakes only one thread waiting on this session's monitor.
      this.notify();
   }

   public abstract long getLastActivity();

   public abstract long getStartTime();

   /**
    * Same 11-byte message as StreamThread.sendKeepAlive, but sent under the session lock; -1 for a
    * null or failing stream.
    */
   public synchronized int sendKeepAlive(DataOutputStream dos)
   {
      if (dos == null)
      {
         return -1;
      }
      try
      {
         // dummy message used as keep alive
         dos.writeByte(1);
         dos.writeShort(4);
         dos.writeInt(0);
         dos.writeInt(0);
      }
      catch (IOException ex)
      {
         System.out.println("ReaderWriterEncrypt caught exception while sending dummy msg:");
         ex.printStackTrace();
         return -1;
      }
      return 0;
   }


}
