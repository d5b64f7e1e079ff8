/*
 * Opens direct sockets with no proxy: the proxy host arguments are ignored, enable and disconnect
 * do nothing, and wrapping returns the given socket unchanged.
 */
import java.net.Socket;

public class PlainSocketWrapper implements ProxySocketProvider {
    
    public Socket openSocket(String destIP, int destPort, String proxyHost[]) {
        try {
            return new Socket(destIP, destPort);
        } catch (Exception e) {
            e.printStackTrace();
            // Any connect failure yields null, which callers must check.
            return null;
        }
    }
    
    public void enableProxy(boolean newValue) {
    }
    
    public void disconnect() {
    }
    
    public Socket wrapSocket(Socket oldConn, String destIP, int destPort, String proxyHost[]) {
        return oldConn;
    }
}
