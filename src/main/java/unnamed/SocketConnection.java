/*
 * Gateway connection over a plain TCP socket that connect opens or adopts; connect must run before
 * the stream and close methods, because socket starts out null.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SocketConnection extends GatewayConnection {
    private Socket socket = null;
    
    public SocketConnection() {
    }

    /**
     * A supplied socket is used as it is; otherwise the enterprise proxy is dialed and host and
     * port are ignored; otherwise host and port are dialed directly.
     */
    public void connect(String host, int port, Socket s) throws Exception {
       if (s != null) {
          socket = s;
       }
       else if( ProxyConfig2.useEnterpriseProxy()) {
          socket = new Socket(ProxyConfig2.getEnterpriseProxyHost(), ProxyConfig2.getEnterpriseProxyPort());
       }
       else {
            // resolve the host first so an unknown host fails here
            InetAddress.getByName(host);
            socket = new Socket(host,port); 
       }
    }

    public void initialize() throws Exception {
    }

    public OutputStream getOutputStream() throws Exception {
        return socket.getOutputStream();
    }

    public InputStream getInputStream() throws Exception {
        return socket.getInputStream();
    }

    public void close() throws Exception {
        socket.close();
    }
}
