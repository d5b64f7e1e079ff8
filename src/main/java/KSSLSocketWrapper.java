/*
 * Supplies sockets by building an SslSocket, either new or layered over an existing socket, and
 * returns null after printing any construction error; enableProxy(true) throws
 * IllegalArgumentException, and disconnect has nothing to release.
 */
import java.net.Socket;

public class KSSLSocketWrapper implements ProxySocketProvider {

    public Socket openSocket(String host, int port, String[] ciphers) {
        try {
            return new SslSocket(host, port, ciphers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void enableProxy(boolean ip) {
        if(ip) {
            throw new IllegalArgumentException("Gateway requires client certificate, The current Java Plugin on this browser does not support it, Consider using a higher version");
        }
    }

    public void disconnect() {
    }

    public Socket wrapSocket(Socket sock, String host, int port, String[] ciphers) {
        try {
            return new SslSocket(sock, host, port, ciphers);            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }    
}
