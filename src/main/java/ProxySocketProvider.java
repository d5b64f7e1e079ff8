/*
 * Contract for opening or wrapping sockets through a proxy, enabling the proxy, and disconnecting.
 */
import java.net.Socket;

public interface ProxySocketProvider
{

    public abstract Socket wrapSocket(Socket socket, String host, int port, String args[]);

    public abstract void disconnect();

    public abstract void enableProxy(boolean flag);

    public abstract Socket openSocket(String host, int port, String args[]);
}
