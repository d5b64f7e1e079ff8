import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * Proxy message carrying the proxy id, address and host
 * of a sub connection
 */
public class ProxyMessage extends PacketHeader
                          implements Message, ProxyModes
{
  /*
   * identifier of the sub connection to connect to
   */
  protected int proxyId;

  /*
   * String length of the address to connect to
   */
  protected int addressLength;

  /*
   * String length of the host that this message
   * is destined for (length)
   */
  protected int hostLength;

  /*
   * Maximum message size for this proxy message
   */
  protected final int maxMessageSize = 263; // bytes

  /*
   * address in byte form -- in the form of a String
   */
  protected byte [] addressBytes;

  /*
   * host string in byte form
   */
  protected byte [] hostBytes;

  /*
   * maximum length of the host this message is destined for
   */
  protected final int maxHostLength = 255; // bytes

  /*
   * sets the proxy id of this proxy message
   */
  public void setProxyId(int pid)
  {
    proxyId = pid;
  }

  /*
   * sets the host string to be sent
   */
  public void setHost(String host)
  {
    // A host longer than maxHostLength leaves hostLength 0 and hostBytes null, and super.length
    // keeps its old value.
    hostLength = 0;

    // garbage collect old hostBytes
    if (hostBytes != null)
    {
      hostBytes = null;
    }

    if (host.length() <= maxHostLength)
    {
      // Only host.length() bytes of the encoded host are copied, so each character must encode to
      // one byte. The 12 covers the three ints: an address of 9 and a host of 4 give 25.
      hostLength=host.length();
      hostBytes = new byte[hostLength];
      System.arraycopy(host.getBytes(), 0, hostBytes, 0, hostLength);
      // store the length of this message
      super.length=12+hostLength+addressLength;
    }
  }

  /*
   * Write all the contents of this proxyMessage's fields to a byte array
   *
   * returns a byte array containing the message contents
   */
  public byte[] toBytes()
  {
    // Layout: proxyId, addressLength and hostLength as 4-byte big-endian ints, then the address
    // bytes, then the host bytes, with no header. Both arrays must be set.
    ByteArrayOutputStream bos =
      new ByteArrayOutputStream(this.maxMessageSize);
    DataOutputStream dout = new DataOutputStream(bos);

    try
    {
      dout.writeInt(proxyId);
      dout.writeInt(addressLength);
      dout.writeInt(hostLength);
      bos.write(addressBytes, 0, addressLength);
      bos.write(hostBytes, 0, hostLength);
    }
    catch(IOException ioe)
    {
      System.out.println("ProxyMsg: IOE writing proxy info to data stream: "+ioe);
      return null;
    }

    return bos.toByteArray();
  }


  /*
   * override from the BaseHeader
   *
   * returns 0 if successfully reads from the in stream
   * returns -1 otherwise
   */
  public int readPayload(DataInputStream in)
  {
    int result=0;

    // The body size is taken from super.length after readHeader. Outside 1 to maxMessageSize,
    // nothing more is read and -1 is returned.
    result=readHeader(in);
    if (result == 0)
    {
      if (super.length > 0 && super.length <= maxMessageSize)
      {
        byte[] buffer = new byte[super.length];

        try
        {
          in.readFully(buffer, 0, super.length);
          DataInputStream ain =
            new DataInputStream(new
                                ByteArrayInputStream(buffer));
          proxyId = ain.readInt();
          addressLength = ain.readInt();
          hostLength = ain.readInt();

          // Each declared length is bounded before allocation. A length that runs past the body
          // makes readFully throw, which returns -1. Hosts up to 512 bytes pass here.
          if (addressLength < 0 || addressLength > maxMessageSize ||
              hostLength < 0 || hostLength > 512)
          {
            result = -1;
          }
          else
          {
            addressBytes = new byte[addressLength];
            hostBytes = new byte[hostLength];

            ain.readFully(addressBytes, 0, addressLength);
            ain.readFully(hostBytes, 0, hostLength);
          }
        }
        catch (IOException ex)
        {
          System.out.println("ProxyMsg: IOE reading proxy info: "+ex);
          result = -1;
        }
      }
      else
      {
        result = -1;
      }
    }

    return result;
  }

  /*
   * gets the host string
   */
  public String getHost()
  {
    String host = new String(hostBytes);
    return host;
  }

  /*
   * overridden from BaseHeader class
   *
   * writes the contents of this proxymessage to the OutputStream out
   *
   * returns 0 if succesful
   * returns -1 on a error -- does not write to stream
   */
  public int writePayload(DataOutputStream out)
  {
    ByteArrayOutputStream bos = null;
    DataOutputStream dout = null;
    byte[] buffer = null;

    int result = 0;

    // Only a host of 1 to 254 bytes is sent. A host of exactly maxHostLength passes setHost but is
    // refused here.
    if (hostLength > 0 && hostLength < maxHostLength)
    {
      try
      {
        bos=new ByteArrayOutputStream(super.length);
        dout = new DataOutputStream(bos);
        dout.writeInt(proxyId);
        dout.writeInt(addressLength);
        dout.writeInt(hostLength);
        bos.write(addressBytes, 0, addressLength);
        bos.write(hostBytes, 0, hostLength);
        // super.length must equal 12 + addressLength + hostLength, as set by setHost or the
        // constructor, because exactly that many bytes are copied.
        buffer = new byte[super.length];
        System.arraycopy(bos.toByteArray(), 0, buffer, 0, super.length);

        ByteArrayOutputStream shipper =
          new ByteArrayOutputStream(maxMessageSize+11);

        // The length is restored after writeHeader, so whatever writeHeader does to super.length
        // does not carry over.
        int saveLen = super.length;
        this.writeHeader(shipper);
        shipper.write(buffer, 0, super.length);

        // Header and body go out in a single writeTo call, followed by a flush.
        shipper.writeTo(out);
        out.flush();
        super.length = saveLen;

        buffer  = null;
      }
      catch (IOException ex)
      {
        System.out.println("ProxyMsg: IOE writing proxy info: "+ex);
        result = -1;
      }
    }
    else
    {
      result = -1;
    }

    return result;
  }

  /*
   * fills fields with a bytearray fromByte of length after checking
   * that the length is not more than maxMessageSize
   *
   * returns 0 on success
   * returns -1 on failure
   */
  public int fromBytes(byte[] fromBytes, int len)
  {
    int result=0;


    // len is only range-checked and stored. Fields are read from the start of fromBytes whatever
    // len says, and an array that is too short makes the read fail with -1.
    if (len > 0 && len <= maxMessageSize)
    {

        try
        {
          DataInputStream din =
            new DataInputStream(new ByteArrayInputStream(fromBytes));

          // correct message, fill proxyMessage fields
          super.length = len;
          proxyId = din.readInt();
          addressLength = din.readInt();
          hostLength = din.readInt();

          if (addressLength < 0 || addressLength > maxMessageSize ||
              hostLength < 0 || hostLength > 512)
          {
            result = -1;
          }
          else
          {
            addressBytes = new byte[addressLength];
            hostBytes = new byte[hostLength];

            din.readFully(addressBytes, 0, addressLength);
            din.readFully(hostBytes, 0, hostLength);
          }
        }
        catch (IOException ex)
        {
          System.out.println("ProxyMsg: IOE reading proxy info from data stream: "+ex);
          result = -1;
        }
    }
    else
    {
      result = -1;
    }

    return result;
  }  // end fromBytes

  /*
   * default constructor -- tack on this type.
   */
  public ProxyMessage()
  {
    super((byte) 1, (short) 2);
  }

  /*
   * constructor to be used to create a proxy message
   * with the following fields:
   * int pid, byte array addr, int addrLen,
   * byte array host, int hostLen
   */
  public ProxyMessage(int pid, byte[] addr, int addrLen, byte [] host,
			                            int hostLen)
  {
    super((byte) 1, (short) 2);

    // A host longer than maxHostLength leaves every field at its default. addr and host must hold
    // at least addrLen and hostLen bytes.
    if (hostLen <= maxHostLength)
    {
      proxyId = pid;
      addressLength=addrLen;
      addressBytes=new byte[addressLength];
      System.arraycopy(addr, 0, addressBytes, 0, addressLength);
      hostLength=hostLen;
      hostBytes = new byte[hostLength];
      // store the length of this message
      super.length=12+hostLength+addressLength;
      System.arraycopy(host,0,hostBytes,0,hostLength);
    }
  }

  public String getAddress()
  {
    // Decoded with the platform default charset, as getHost is.
    String address = new String(addressBytes);

    return address;
  }

  public int getProxyId()
  {
    return proxyId;
  }

}
