/*
 * Reads and writes a fixed five-byte session header, and on reads accepts only the tag "RP1.0".
 * Each method returns 0 on success and -1 on an IOException or, for reads, on a tag mismatch.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SessionHeader
   implements Message
{
   protected byte[] header = new byte[5];

   // Methods from Message interface
   public int readHeader(DataInputStream is)
   {
      int rc = 0;

      try
      {
         is.readFully(header, 0, 5);
         // The bytes are decoded with the platform default charset before the comparison.
         if( !(new String(header)).equals("RP1.0"))
         {
            rc = -1;
         }
      }
      catch (IOException ex)
      {
         System.out.println("ESessionMsg caught exception when reading:");
         ex.printStackTrace();
         rc = -1;
      }
      return rc;
   }




   public int writeHeader(DataOutputStream os)
   {
      int rc = 0;

      try
      {
         os.write(header, 0, 5);
         os.flush();
      }
      catch (IOException ex)
      {
         System.out.println("ESessionMsg caught exception when writing:");
         ex.printStackTrace();
         rc = -1;
      }
      return rc;
   }


   /********************************
    *  Get session message buffer
    *******************************/
   public byte[] getHeader()
   {
      byte[] temp = null;
      if (header != null)
      {
         temp = new byte[header.length];
         // Returns a copy, so callers cannot change the stored header.
         System.arraycopy(header, 0, temp, 0, header.length);
      }
      return temp;
   }


   /******************************
   *  Default constructor
   ******************************/
   public SessionHeader()
   {
   }


   /******************************
   *  Copy constructor
   ******************************/
   public SessionHeader(byte[] h)
   {
      // An h longer than five bytes throws IndexOutOfBoundsException, and a shorter h fills only
      // the first bytes.
      System.arraycopy(h, 0, header, 0, h.length);
   }


}
