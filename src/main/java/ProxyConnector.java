/*
 * Opens a channel to an HTTP proxy, sends a CONNECT request for a target host and port (with a
 * Basic Proxy-Authorization header when credentials are needed), and then hands the socket to
 * SocketFactory, optionally with a "|"-separated cipher list. The full constructor stores the
 * target and the ConnectionListener, opens streams on the inherited socket and calls
 * connectThroughProxy, dropping the socket if that does not return 0. Credentials come from the
 * listener when it is configured; otherwise a ProxyPasswordDialog is shown. The thread blocks in
 * waitForInput until the dialog's button reaches actionPerformed, which fills proxyUser and
 * proxyPassword and calls notifyInput.
 */
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

class ProxyConnector extends ProxyChannel
    implements ActionListener
{

    /**
     * Wraps whatever socket the ProxyChannel constructor left in super.socket for serverUrl and
     * myLocalPort; a null cipher string passes null options to the factory.
     */
    public ProxyConnector(int myLocalPort, String serverUrl, String ciphers)
    {
        super(myLocalPort, serverUrl);
        SocketFactory socketFactory = SocketFactory.getInstance(SServer.getGatewayProtocol(), SServer.jsseEnabled, SServer.pdcEnabled);
        if(ciphers != null)
            super.socket = socketFactory.wrapSocket(super.socket, serverUrl, myLocalPort, splitOptions(ciphers));
        else
            super.socket = socketFactory.wrapSocket(super.socket, serverUrl, myLocalPort, null);
    }

    /**
     * Runs on the password dialog's buttons. Any command except "cancel" reads and encodes the
     * username and password and stores them on the tunnel handler through setProxyHost and
     * setServerUrl, which connectThroughProxy reads back through getProxyHost and getServerUrl. On
     * cancel the fields keep their old values. In both cases notifyInput releases the thread
     * waiting in connectThroughProxy before the dialog is hidden and disposed.
     */
    public void actionPerformed(ActionEvent arg)
    {
        if(!"cancel".equals(arg.getActionCommand()))
        {
            proxyUser = MessageBundle.encodeHeader(authDialog.getUsername());
            proxyPassword = MessageBundle.encodeHeader(authDialog.getPassword());
            if(tunnelHandler != null)
            {
                tunnelHandler.setProxyHost(proxyUser);
                tunnelHandler.setServerUrl(proxyPassword);
            }
        }
        authDialog.notifyInput();
        authDialog.setVisible(false);
        authDialog.dispose();
    }

    /**
     * Only runs the ProxyChannel constructor; the streams, the target and tunnelHandler stay
     * unset, so connectThroughProxy needs one of the other constructors.
     */
    public ProxyConnector(int port, String proxyHost, boolean authOnly)
    {
        super(port, proxyHost);
    }

    /**
     * Returns 0 when the last HTTP status line seen starts with 200. It returns -1 for any other
     * status, for no status line at all, and for an I/O or substring failure. A 407 throws
     * ProxyConfigException so the caller can retry with authOnly, and a 401 throws
     * ProxyFormatException. For a target of gw port 443 the request line is "CONNECT gw:443
     * HTTP/1.0\r\n".
     */
    public int connectThroughProxy(boolean authOnly)
        throws ProxyConfigException, ProxyFormatException
    {
        int connected = 0;
        String proxyCmd = new String(new StringBuffer().append("CONNECT ").append(targetHost).append(":").append(targetPort).append(" HTTP/1.0\r\n").toString());
        try
        {
            BufferedReader buf = null;
            String str;
            // Credentials are sent when the caller forces authOnly or the handler reports it is
            // configured; otherwise only the blank line that ends the headers is added.
            if(authOnly || tunnelHandler != null && tunnelHandler.isConfigured())
            {
                if(tunnelHandler != null)
                {
                    proxyUser = tunnelHandler.getProxyHost();
                    proxyPassword = tunnelHandler.getServerUrl();
                }
                // waitForInput blocks until actionPerformed calls notifyInput.
                if(proxyUser == null || proxyPassword == null)
                {
                    authDialog = new ProxyPasswordDialog(new Frame(), this);
                    System.out.println("Netlet showing proxy authentication dialog");
                    authDialog.showDialog();
                    authDialog.waitForInput();
                }
                // Still null after the prompt, for example after cancel, so the request is not
                // sent.
                if(proxyUser == null || proxyPassword == null)
                    throw new ProxyFormatException(MessageBundle.getString("psconn.1"));
                // user and password are joined as "user:password" before encoding, as the Basic
                // scheme expects; the header block ends with an empty line.
                String fullProxyInfo = new String(new StringBuffer().append(proxyUser).append(":").append(proxyPassword).toString());
                fullProxyInfo = Base64.encodeString(fullProxyInfo);
                str = proxyCmd + "Proxy-Authorization: Basic " + fullProxyInfo + "\r\n\r\n";
            } else
            {
                str = proxyCmd + "\r\n";
            }
            // Writes str.length() bytes of the default-encoded request.
            proxy_out.write(str.getBytes(), 0, str.length());
            buf = new BufferedReader(new InputStreamReader(proxy_in));
            String proxyResponse = "";
            String tstr = null;
            // Header lines are read until end of stream or a line shorter than three characters,
            // which includes the empty line ending the response headers.
            while((tstr = buf.readLine()) != null) 
            {
                if(tstr.length() < 3)
                    break;
                if(tstr.startsWith("HTTP/1"))
                {
                    // "HTTP/1.0 200 Connection established" gives "200 Connection established"; a
                    // later status line overwrites an earlier one.
                    int idx = tstr.indexOf(" ");
                    proxyResponse = tstr.substring(idx + 1);
                    if(proxyResponse.startsWith("407"))
                        throw new ProxyConfigException("Proxy Authentication Required");
                    if(proxyResponse.startsWith("401"))
                        throw new ProxyFormatException(MessageBundle.getString("psconn.3"));
                }
            }
            if(!proxyResponse.startsWith("200"))
                connected = -1;
        }
        catch(StringIndexOutOfBoundsException sioe)
        {
            System.out.println(new StringBuffer().append("ProxySConn SIOBE connecting to proxy: ").append(sioe).toString());
            connected = -1;
        }
        catch(IOException ioe)
        {
            System.out.println(new StringBuffer().append("ProxySConn IOE connecting to proxy: ").append(ioe).toString());
            connected = -1;
        }
        return connected;
    }

    public ProxyConnector(int myLocalPort, String serverUrl, int remotePort, String myUrl, ConnectionListener tunnelHandler, 
            boolean authOnly, String ciphers)
        throws ProxyConfigException, ProxyFormatException
    {
        super(myLocalPort, serverUrl);
        targetHost = myUrl;
        targetPort = remotePort;
        this.tunnelHandler = tunnelHandler;
        // No socket from ProxyChannel means no streams and no CONNECT; the object keeps a null
        // socket.
        if(super.socket == null)
            return;
        try
        {
            proxy_in = new DataInputStream(super.socket.getInputStream());
            proxy_out = new DataOutputStream(super.socket.getOutputStream());
        }
        catch(IOException ioe)
        {
            System.out.println(new StringBuffer().append("ProxySConn setup IOE: ").append(ioe).toString());
            try
            {
                super.socket.close();
            }
            catch(IOException ignored) { }
            super.socket = null;
            return;
        }
        // A nonzero status closes and clears the socket. The factory is then called with myUrl and
        // remotePort, the CONNECT target, not the proxy.
        int status = connectThroughProxy(authOnly);
        if(status != 0)
        {
            try
            {
                super.socket.close();
            }
            catch(IOException ignored) { }
            super.socket = null;
        }
        SocketFactory socketFactory = SocketFactory.getInstance(SServer.getGatewayProtocol(), SServer.jsseEnabled, SServer.pdcEnabled);
        if(ciphers != null)
            super.socket = socketFactory.wrapSocket(super.socket, myUrl, remotePort, splitOptions(ciphers));
        else
            super.socket = socketFactory.wrapSocket(super.socket, myUrl, remotePort, null);
    }

    /**
     * StringTokenizer skips empty fields, so "A|B||C" gives {"A", "B", "C"} and "" gives an empty
     * array.
     */
    private String[] splitOptions(String str)
    {
        StringTokenizer tok = new StringTokenizer(str, "|");
        String vals[] = new String[tok.countTokens()];
        int counter = 0;
        while(tok.hasMoreElements()) 
            vals[counter++] = tok.nextElement().toString();
        return vals;
    }

    /**
     * Uses authOnly false, so the first attempt sends credentials only when the tunnel handler is
     * configured.
     */
    public ProxyConnector(int localServerPort, String localServerUrl, int port, String serverUrl, ConnectionListener tunnelHandler, 
            String ciphers)
        throws ProxyConfigException, ProxyFormatException
    {
        this(localServerPort, localServerUrl, port, serverUrl, tunnelHandler, false, ciphers);
    }

    /**
     * Holds the encoded user and password set by actionPerformed or copied from the tunnel
     * handler, and read by connectThroughProxy.
     */
    private String proxyUser;
    private String proxyPassword;
    /**
     * A new dialog is created for each prompt and disposed in actionPerformed.
     */
    private ProxyPasswordDialog authDialog;
    private DataOutputStream proxy_out;
    private DataInputStream proxy_in;
    private String targetHost;
    private int targetPort;
    private ConnectionListener tunnelHandler;
}
