/*
 * Carries a variable-length byte body after an inherited packet header, with length holding the
 * count of valid bytes in data. Data comes in by copy through the constructor, setData or
 * loadData, or from a stream through readMsg. It goes out by copy through getData and toBytes, or
 * to a stream through writeMsg. writePayload and readPayload do the full header-plus-body work.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** SessionDataMsg - session msg with variable length
  *                   messages
 **/
public class SessionDataMsg extends PacketHeader
{
   protected byte[] data = null;

   public SessionDataMsg(byte[] d, int len)
   {
      super((byte) 1, (short) 1);
      length = len;
      data = new byte[len];
      // len must not exceed d.length, or arraycopy throws IndexOutOfBoundsException.
      System.arraycopy(d, 0, data, 0, length);
   }

   public byte[] getData()
   {
      byte[] temp = null;
      // Returns null, not an empty array, when length is zero or less.
      if (length > 0)
      {
         temp = new byte[length];
         System.arraycopy(data, 0, temp, 0, length);
      }
      return temp;
   }

   public void setData(byte[] d, int len)
   {
      length = 0;

      if (data != null)
      {
         data = null;
      }
      data = new byte[len];
      System.arraycopy(d, 0, data, 0, len);
      length = len;
   }

   public SessionDataMsg()
   {
      super((byte) 1, (short) 1);
   }

   public int writeMsg(DataOutputStream os)
   {
      int rc = 0;
      ByteArrayOutputStream baos;
      DataOutputStream dataos;
      int tmplength;
      byte[] temp;

      try
      {
         // Copy over data
         temp = new byte[data.length];
         System.arraycopy(data, 0, temp, 0, length);

         // Create ByteArrayOutputStream
         // Capacity = header + data buffer length
         baos = new ByteArrayOutputStream(11 + data.length);
         dataos = new DataOutputStream(baos);
         tmplength = length;
         // Write msg header
         writeHeader(baos);
         // Write msg body
         baos.write(temp, 0, length);

         // Write to the output stream
         baos.writeTo(os);
         // Header and body were collected in memory, so they reach os in the single writeTo above
         // and os is then flushed.
         os.flush();
         length = tmplength;
         baos = null;
      }
      catch (IOException ex)
      {
         System.out.println("SessionMsg: writeMsg IOE: " + ex);
         // Any IOException yields -1, and success yields 0.
         rc = -1;
      }

      return rc;
   }

   public int loadData(byte[] byteBuffer, int byteBufferSize)
   {
      int retval = 0;
      ByteArrayInputStream bais;

      if( byteBufferSize > 0)
      {
         bais = new ByteArrayInputStream(byteBuffer);
         length = byteBufferSize;
         // Copies into the existing data array, so data must already be allocated with room for
         // byteBufferSize bytes. A size of zero or less returns -1 and leaves data untouched.
         bais.read(data, 0, length);
      }
      else
      {
         retval=-1;
      }
      return retval;
   }



   public int writePayload(DataOutputStream os)
   {
      return writeMsg(os);
   }

   public int readPayload(DataInputStream is)
   {
      return readMsg(is);
   }

   public byte[] toBytes()
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      baos.write(data, 0, length);
      return baos.toByteArray();
   }


   public int readMsg(DataInputStream is)
   {
      int rc = 0;
      byte[] temp;

      // The body size used below is whatever length holds once readHeader returns 0.
      rc = readHeader(is);

      if (rc == 0)
      {
         if (this.length > 0)
         {
            // Remove old data, if any
            if (this.data != null)
            {
               this.data = null;
            }
            // Read length number of bytes into temp
            temp = new byte[this.length];
            try
            {
               // readFully blocks until length bytes arrive. If the stream ends first, it raises
               // an EOFException, which yields -1.
               is.readFully(temp, 0, length);
               // Copy temp into data
               data = new byte[this.length];
               System.arraycopy(temp, 0, data, 0, this.length);
            }
            catch (IOException ex)
            {
               System.out.println("SessionMsg: readMsg IOE: " + ex);
               rc = -1;
            }
            temp = null;
         }
         else
         {
            // A header that announces no body is treated as a failed read.
            rc = -1;
         }
      }
      return rc;
   }


}
