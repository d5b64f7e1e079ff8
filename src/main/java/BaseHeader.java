import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

public abstract class BaseHeader implements MessageTypes
{

  /**
   * Wire header: flags 1 + type 2 + sequence 4 + length 4 = 11 bytes, the field order both
   * writeHeader and readHeader use.
   */
  protected final int headerSize = 11; // bytes
  protected int length;
  protected int sequence = 0;
  protected final int maxPayload = 100000; // bytes
  protected short type;
  protected byte flags;

  public BaseHeader(byte flag, short type)
  {
    flags = flag;
    this.type = type;
  }

  // sets the type of message; HELLO, AUTH, KEEPALIVE
  public void setType(short type)
  {
    this.type = type;
  }

  // gets the flags byte
  public byte getFlags()
  {
    return flags;
  }


  // default constructor
  public BaseHeader()
  {;}

  // returns the short type; HELLO, AUTH, KEEPALIVE
  public short getType()
  {
    return type;
  }

  // sets the length
  public void setLength(int length)
  {
    this.length=length;
  }

  // sets the flags
  public void setFlags(int value)
  {
    flags=(byte)value;
  }

  // gets the length
  public int getLength()
  {
    return length;
  }

  public abstract int readPayload(DataInputStream in);
  /*
   * writes the header fields to a
   * ByteArrayOutputStream and advances
   * the sequence number
   */
  public void writeHeader(ByteArrayOutputStream bos)
  {
    // create DataOutputStream using ByteArrayOutputstream
    DataOutputStream dout = new DataOutputStream(bos);

    try
    {
      // write the message's contents to the underlying bytearray
      dout.writeByte(flags);
      dout.writeShort(type);
      dout.writeInt(sequence);
      dout.writeInt(length);
      // The sequence only advances after all four fields are written, so a failed write makes the
      // next header reuse this number.
      sequence++;
    }
    catch (IOException ex)
    {
    }
  }

  public abstract int writePayload(DataOutputStream dout);
  /*
   * reads a message from the DataInputStream
   *
   * returns 0 on success
   * returns -1 on failure
   */
  public int  readHeader(DataInputStream din)
  {
    int seq;

  
    /*
     * populate fields from the data stream
     *  empty the stream so the wrapping message
     *  can access the stream at the payload
     */

    length = 0;

    try
    {
      // KEEPALIVE headers are read and discarded without a sequence check; only the first header
      // of another type is checked.
      do
      {
	flags = din.readByte();
	type = din.readShort();
	seq = din.readInt();
	length = din.readInt();
      } while (type == KEEPALIVE);

      // check sequence -- drop out if sequence is wrong & return error
      if (seq != this.sequence)
      {
        // On a mismatch the expected sequence stays unchanged and the caller gets -1.
        System.out.println("Netlet HeaderMsg: Unexpected sequence number");
        return -1;
      }
      else
        sequence++;

      return 0;
    }
    catch (EOFException ex)
    {
      // End of stream and socket errors fail quietly; other IOExceptions are logged and also
      // return -1.
      return -1;
    }
    catch (SocketException ex)
    {
      return -1;
    }
    catch (IOException ex)
    {
      System.out.println("HeaderMsg: readHeader IOException:"+ex);
    }

    return -1;
  }

}
