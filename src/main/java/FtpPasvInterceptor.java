/*
 * Rewrites an FTP server's passive-mode reply so that the client connects to the local host, and
 * asks the tunnel listener to start a proxy for the announced data port. The constructor stores
 * the session, host, port, proxy and SSL settings, and transform uses them on each chunk it is
 * given. Only chunks that begin with a 227 reply are changed.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class FtpPasvInterceptor extends DecryptingPump
{

    public FtpPasvInterceptor(Connection owner, InputStream in, OutputStream out, int sid, String wss_host, int wss_port, 
            String proxy_host, boolean use_ssl, String url, String serverUrl, ConnectionListener tun_handler)
    {
        super(owner, in, out);
        packetOffset = 136;
        position = 0;
        pendingLength = 0;
        this.owner = owner;
        sessionId = sid;
        targetHost = wss_host;
        remotePort = wss_port;
        proxyHost = proxy_host;
        useSsl = use_ssl;
        userName = serverUrl;
        tunnelHandler = tun_handler;
        System.out.println("Netlet Ftp");
    }

    /**
     * Works in place on data. For a 227 reply it overwrites the start of the array with the new
     * reply and returns that reply's length; for any other chunk it returns 0 and leaves the array
     * as it is.
     */
    public int transform(byte data[], int length)
    {
        if(length <= 0)
            return 0;
        // "227" reply: rewrite the passive address to localhost and tunnel the data port
        if(data[0] == 50 && data[1] == 50 && data[2] == 55)
        {
            String response = new String(data);
            int i = response.indexOf('(');
            int k = response.indexOf(')');
            // Keeps only the text between the parentheses: six comma-separated numbers, four
            // address parts and then the port's high and low bytes.
            response = response.substring(i + 1, k);
            StringTokenizer t = new StringTokenizer(response, ",");
            String ip_str = new StringBuffer().append(t.nextToken()).append(".").append(t.nextToken()).append(".").append(t.nextToken()).append(".").append(t.nextToken()).toString();
            int port0 = 0;
            int port1 = 0;
            try
            {
                String p0 = t.nextToken();
                String p1 = t.nextToken();
                port0 = Integer.parseInt(p0);
                port1 = Integer.parseInt(p1);
            }
            catch(NumberFormatException nfe)
            {
                System.out.println(new StringBuffer().append("Unable to get FTP data port. ").append(nfe).toString());
            }
            // For port tokens 19 and 137, dataport is 19 * 256 + 137 = 5001. A port token that
            // fails to parse leaves its value at 0.
            int dataport = port0 * 256 + port1;
            // The port numbers stay the same; only the address becomes 127,0,0,1.
            response = "227 Entering Passive Mode (127,0,0,1," + port0 + "," + port1 + ")\r\n";
            System.out.println(new StringBuffer().append("Returning ftp command: ").append(response).toString());
            System.arraycopy(response.getBytes(), 0, data, 0, response.length());
            // The key joins the data port, session id and target host, and startProxy also
            // receives the server's own address in ip_str.
            String key = new StringBuffer().append("atprox_").append(dataport).append("_").append(sessionId).append("_").append(targetHost).toString();
            tunnelHandler.startProxy("", dataport, sessionId, targetHost, remotePort, proxyHost, useSsl, new String(new StringBuffer().append("").append(dataport).toString()), ip_str, key, true, KeyContainer.DEFAULT_CIPHER_SUITE, 128);
            return response.length();
        } else
        {
            return 0;
        }
    }

    private int remotePort;
    private Connection owner;
    private String targetHost;
    private boolean useSsl;
    private String proxyHost;
    private int sessionId;
    private ConnectionListener tunnelHandler;
    private String userName;
    private int position;
    private final int headerLength = 54;
    private int pendingLength;
    private byte pendingByte;
    private final int packetOffset;

}
