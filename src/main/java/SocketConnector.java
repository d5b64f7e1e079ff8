/*
 * Opens a TCP socket to a fixed host and port inside a Runnable, so the connect can run on another
 * thread and the caller can collect the result with getSocket afterward. When BrowserInfo's
 * detection check passes and getJavaLevel returns 1, run first enables the connect, listen and
 * accept privileges. Every connect failure is logged and leaves getSocket returning null. release
 * drops the stored references once the caller is done.
 */
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

final class SocketConnector
    implements Runnable
{

    private Socket socket;
    private String host;
    private int port;
    private BrowserInfo browserInfo;

    public SocketConnector(int port, String host)
    {
        this.port = port;
        this.host = host;
        browserInfo = new BrowserInfo();
    }

    public Socket getSocket()
    {
        return socket;
    }

    public void run()
    {
        // Cleared first, so a failed attempt reports null even after an earlier run succeeded.
        socket = null;
        if(browserInfo.isNetscapeDetected()){
        if(browserInfo.getJavaLevel() == 1)
        {
            try
            {
                PrivilegeResult privilegeresult = browserInfo.requestPrivilege(BrowserInfo.PRIV_CONNECT);
                // Each privilege is enabled by invoking the static method that BrowserInfo
                // returns, with its arguments. Any failure is only logged, and the connect still
                // goes ahead.
                privilegeresult.getMethod().invoke(null, privilegeresult.getArgs());
                privilegeresult = browserInfo.requestPrivilege(BrowserInfo.PRIV_LISTEN);
                privilegeresult.getMethod().invoke(null, privilegeresult.getArgs());
                privilegeresult = browserInfo.requestPrivilege(BrowserInfo.PRIV_ACCEPT);
                privilegeresult.getMethod().invoke(null, privilegeresult.getArgs());
            }
            catch(Exception exception)
            {
                System.out.println("Unknown exception while enabling privilege.");
            }
        }
        }
        try
        {
            socket = new Socket(host, port);
            // Turns off Nagle's algorithm. If this call throws SocketException, socket keeps the
            // connected instance; a SocketException from the constructor leaves it null.
            socket.setTcpNoDelay(true);
            return;
        }
        catch(UnknownHostException unknownhostexception)
        {
            System.out.println("Socket DoConn unknown host: " + unknownhostexception);
            return;
        }
        catch(SocketException socketexception)
        {
            System.out.println("Socket DoConn tcpNoDelay exception: " + socketexception);
        }
        catch(IOException ioexception)
        {
            System.out.println("Socket DoConn connect exception: " + ioexception);
        }
        return;
    }

    public void release()
    {
        // Clears the references without closing the socket.
        host = null;
        socket = null;
        browserInfo = null;
    }
}
