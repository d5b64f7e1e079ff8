/*
 * Relays an FTP control stream from input to output, cutting the bytes into CRLF-ended command
 * lines and holding a partial line across reads until its end arrives. Each complete line first
 * goes to rewritePortCommand, which rewrites a PORT line to carry the address of a newly created
 * data Connection. The line is then wrapped in a ByteTranslator and written through
 * sessionManager. A read timeout sends a keep-alive, and the finally block flushes and releases
 * the session manager when the loop stops.
 */
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

public class FtpEncryptionThread extends StreamThread
{
	private final byte lf = 10;
	private final byte cr = 13;
	private Connection owner;
	/**
	 * The fields from timeout to listener are used only to build the data Connection for a
	 * rewritten PORT command.
	 */
	private int timeout;
	private String remoteHost;
	private int dataPort;
	private String remoteName;
	private boolean secure;
	private ConnectionListener listener;

	public FtpEncryptionThread(Connection connection, InputStream produce, OutputStream consume, int bufferSize, int connectTimeout, String REMOTEHOST, int DATAPORT, String NAME, boolean secure, ConnectionListener Listener)
	{
		super(connection, produce, consume, bufferSize);
		owner = connection;
		timeout = connectTimeout;
		remoteHost = REMOTEHOST;
		dataPort = DATAPORT;
		remoteName = NAME;
		this.secure = secure;
		listener = Listener;
		System.out.println("Netlet Ftp");
	}

	//Rewrite Active FTP command (PORT) so that it names the port of a newly created connection.
	private int rewritePortCommand(byte[] cmd, int len)
	{
		String tmp = new String(cmd, 0, len);
		StringTokenizer st = new StringTokenizer(tmp);
		// Whitespace tokenizing treats the trailing CRLF as a separator, so only a line holding
		// exactly a verb and one argument can match.
		if (st.countTokens() == 2)
		{
			String op = st.nextToken();
			if (op.equalsIgnoreCase("PORT"))
			{
				System.out.println("FTP: " + tmp);
				st = new StringTokenizer(st.nextToken(), ",");
				if (st.countTokens() == 6)
				{
					int port = 0;
					String ip = st.nextToken() + "." + st.nextToken() + "." + st.nextToken() + "." + st.nextToken();
					try
					{
						port = (Integer.parseInt(st.nextToken()) * 256) + Integer.parseInt(st.nextToken());
					} catch (Exception ex)
					{
						System.out.println("Unable to get FTP data port. " + ex);
						// On a parse failure, or when no socket is obtained, the line is forwarded
						// unchanged.
						return len;
					}
					ProxyConnector pc = new ProxyConnector(port, ip, true);
					Socket s = pc.getSocket();
					if (s != null)
					{
						Connection c = new Connection(
							s, 0, -1, timeout,
							remoteHost, dataPort, remoteName, secure, -1, "dummy",
							listener, null, null, 128);
						String rportcmd = "PORT " + c.ftpAddrPort;
						// The new line overwrites the buffer from index 0, and CRLF is appended
						// after it, so the returned length covers the terminator.
						len = rportcmd.length();
						System.arraycopy(rportcmd.getBytes(), 0, cmd, 0, len);
						cmd[len++] = cr;
						cmd[len++] = lf;
					}
				}
			}
		}
		return len;
	}

	/**
	Reads command lines from the input stream, rewrites PORT commands and forwards each line.
	*/
	public void run()
	{
		ByteTranslator translator = new ByteTranslator();
		try
		{
			final int BUFFER_LEN = 8192;
			byte[] readBuffer = new byte[BUFFER_LEN];
			int cmdPtr = 0;
			int cmdLen = BUFFER_LEN;
			byte[] cmdBuf = new byte[cmdLen];
			int nread = 0;
			int cmdLeft = 0;
			// lastCr records a CR in the last byte of a read; finalCr marks that the bytes taken
			// so far end a full line.
			boolean lastCr = false;
			boolean finalCr = false;
			while (super.running)
			{
				try
				{
					if ((nread = super.input.read(readBuffer,0,BUFFER_LEN)) > 0)
					{
						int startBuf = 0;
						while (startBuf < (nread))
						{
							cmdLeft = 0;
							int ii = startBuf;
							while (ii < (nread))
							{
								if (ii == 0)
								{
									// a CR ended the previous read; an LF here completes the line
									if (lastCr)
									{
										if (readBuffer[0] == lf)
										{
											cmdLeft++;
											finalCr = true;
											break;
										}
										lastCr = false;
									}
								}
								if (readBuffer[ii] == cr){
									if (ii + 1 < nread){ 
										if (readBuffer[ii + 1] == lf){ //Found CRLF
											// For "NOOP\r\n" starting at startBuf 0, the CR is at
											// index 4, so cmdLeft = 6 and the line includes its
											// CRLF.
											cmdLeft = (ii + 2) - startBuf;
											finalCr = true;
											// a complete command line was found; stop seeking
											break;
										}
									}else{ //CR at the end of the read buffer
										lastCr = true;
									}
								}
								ii++;
							}
							if (ii == nread)
							{
								// no line end found, take the rest of the buffer
								cmdLeft = (nread - startBuf);
							}
							int newTotalLength = cmdPtr + cmdLeft;
							// The command buffer grows to the needed length plus 8 spare bytes,
							// keeping the partial line already stored.
							if (newTotalLength > cmdLen - 8)
							{
								cmdLen = newTotalLength+8;
								byte[] cmdbytes = new byte[cmdLen];
								System.arraycopy(cmdBuf,0,cmdbytes,0,cmdPtr);
								cmdBuf = cmdbytes;
							}
							System.arraycopy(readBuffer,startBuf,cmdBuf, cmdPtr, cmdLeft);
							cmdPtr = newTotalLength;
							if (finalCr){
								// Only complete lines are rewritten and sent; partial bytes stay
								// in cmdBuf, and cmdPtr keeps counting across reads.
								cmdPtr = rewritePortCommand(cmdBuf, cmdPtr);
								
								translator.setData(cmdBuf,cmdPtr);
								
								if(sessionManager.writeBuffer(translator, output)==0)
									dataSent=true;
								finalCr = false;
								startBuf += cmdLeft;
								cmdPtr = 0;
							}else{
								startBuf += cmdLeft;
							}
						} // this ends the outer read buffer writing loop
					}else if (nread == 0)
					{
						System.out.println("ReaderWriterEncryptFtp received 0 bytes");
					}else running = false;
				} catch (InterruptedIOException e)
				{
					// A timed-out read is not an error; the loop ends only if the keep-alive write
					// returns -1.
					if (sessionManager.sendKeepAlive(output) == -1)
						running = false;
				} catch (Exception e)
				{
					e.printStackTrace();
					running = false;
				}
			}
		} finally
		{
			// These calls run on every exit path, so buffered bytes are flushed before the handler
			// is shut down and reported done.
			sessionManager.flushBuffer(translator, output);
			sessionManager.shutdown(this);
			sessionManager.onHandlerDone(this);
			sessionManager = null;
		}
	}
}
