/*
 * Supplies sockets through one NetletJSSEWrapper per instance, passing each call on to it;
 * openSocket, wrapSocket and enableProxy print any exception instead of throwing it, and the two
 * socket methods then return null, so callers must check for null.
 */
import com.sun.portal.netlet.crypt.jsse.NetletJSSEWrapper;

import java.net.Socket;

public class JSSEWrapper implements ProxySocketProvider {

    private NetletJSSEWrapper wrapper;

    public JSSEWrapper() {
        wrapper = new NetletJSSEWrapper();
    }

    public Socket openSocket(String host, int port, String[] ciphers) {
        try {
            return wrapper.connect(host, port, ciphers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void enableProxy(boolean ip) {
        try {
            wrapper.init(ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        wrapper.cleanup();
    }

    public Socket wrapSocket(Socket sock, String host, int port, String[] ciphers) {
        try {
            return wrapper.connect(sock, host, port, ciphers);            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }    
}
