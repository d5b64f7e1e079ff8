/*
 * Lazily creates one shared factory that loads a socket provider class by name and passes socket
 * opening and wrapping to it. Only the arguments of the first getInstance call take effect; later
 * arguments are ignored.
 */
import java.net.Socket;

//wrapper factory for socket connection

public class SocketFactory
{
    private static boolean useSsl = true;
    private boolean useJsse = false;
    private boolean verbose = false;
    private ProxySocketProvider wrapper = null;

    private static SocketFactory instance = null;

    public Socket wrapSocket(Socket s, String host, int port, String[] cert)
    {
        return wrapper.wrapSocket(s, host, port, cert);
    }

    public static synchronized SocketFactory getInstance(String protocol,
                                                         boolean useJsse,
                                                         boolean verbose)
    {
        if (instance == null)
            instance = new SocketFactory(protocol, useJsse, verbose);
        return instance;
    }

    private SocketFactory(String protocol, boolean useJsse, boolean verbose)
    {
        // "https" in any letter case selects SSL, and any other protocol selects plain sockets.
        if(protocol.equalsIgnoreCase("https"))
            useSsl = true;
        else 
            useSsl = false;

        this.useJsse = useJsse;

        this.verbose = verbose;

        initWrapper();
    }

    public Socket createSocket(String host, int port, String[] cert)
    {
        return wrapper.openSocket(host, port, cert);
    }


    private void initWrapper()
    {
        try     
        {
            // Picks plain when SSL is off; otherwise it picks JSSEWrapper when useJsse is set and
            // KSSLSocketWrapper when it is not. Because the class is loaded by name, only the
            // chosen class must be on the classpath.
            if(!useSsl)
            {
                wrapper = (ProxySocketProvider)Class.forName("PlainSocketWrapper").newInstance(); 
            }
             else
            if(!useJsse)
            {
                wrapper = (ProxySocketProvider) Class.forName("KSSLSocketWrapper").newInstance();
            }
            else
            {
                wrapper = (ProxySocketProvider) Class.forName("JSSEWrapper").newInstance();
            }
            wrapper.enableProxy(verbose);
        }
        catch(Exception e)
        {
            // On failure the stack trace is printed and wrapper stays null.
            e.printStackTrace();
        }
    }
}
