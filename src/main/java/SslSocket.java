/*
 * A Socket subclass whose streams and close all go through an SSLStreamConnection layered on plain
 * TCP streams. One constructor opens its own TCP connection and the other layers over a socket the
 * caller already has. A requested cipher list is cut down to names starting with "KSSL_", and if
 * none remain the connection is built with its default ciphers.
 */
import com.sun.portal.kssl.SSLStreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class SslSocket extends Socket
{

    /**
     * Keeps non-null names starting with "KSSL_" and returns null, not an empty array, when none
     * remain. For example, {"KSSL_A", "SSL_B", null} gives {"KSSL_A"}.
     */
    private String[] filterKsslCiphers(String ciphersuite[])
    {
        Vector supported = new Vector();
        for(int i = 0; i < ciphersuite.length; i++)
            if(ciphersuite[i] != null && ciphersuite[i] != "null" && ciphersuite[i].startsWith("KSSL_"))
                supported.addElement(new String(ciphersuite[i]));

        if(supported.size() == 0)
            return null;
        String filteredList[] = new String[supported.size()];
        for(int i = 0; i < supported.size(); i++)
            filteredList[i] = supported.elementAt(i).toString();

        return filteredList;
    }

    /**
     * super.getInputStream and super.getOutputStream are needed here because this class's own
     * stream methods would use sslConnection before it is set.
     */
    public SslSocket(String host, int port, String ciphers[])
        throws UnknownHostException, IOException
    {
        super(host, port);
        if(ciphers == null)
            sslConnection = new SSLStreamConnection(host, port, super.getInputStream(), super.getOutputStream());
        else
        {
            String supportedCiphers[] = filterKsslCiphers(ciphers);
            if(supportedCiphers != null)
                sslConnection = new SSLStreamConnection(host, port, super.getInputStream(), super.getOutputStream(), supportedCiphers);
            else
                sslConnection = new SSLStreamConnection(host, port, super.getInputStream(), super.getOutputStream());
        }
        try
        {
            // Disables Nagle's algorithm for this connection; a failure is only printed.
            setTcpNoDelay(true);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Callers get the SSL stream, not the raw socket stream.
     */
    public OutputStream getOutputStream()
        throws IOException
    {
        return sslConnection.openOutputStream();
    }

    public InputStream getInputStream()
        throws IOException
    {
        return sslConnection.openInputStream();
    }

    /**
     * Closing goes through the SSL connection only.
     */
    public void close()
        throws IOException
    {
        sslConnection.close();
    }

    /**
     * Layers SSL over the streams of an existing socket, e.g. one already tunneled through a
     * proxy. This object is built with the no-argument Socket constructor, so every read and write
     * it offers uses sslConnection.
     */
    public SslSocket(Socket socket, String host, int port, String ciphers[])
        throws UnknownHostException, IOException
    {
        sslConnection = null;
        if(ciphers == null)
            sslConnection = new SSLStreamConnection(host, port, socket.getInputStream(), socket.getOutputStream());
        else
        {
            String supportedCiphers[] = filterKsslCiphers(ciphers);
            if(supportedCiphers != null)
                sslConnection = new SSLStreamConnection(host, port, socket.getInputStream(), socket.getOutputStream(), supportedCiphers);
            else
                sslConnection = new SSLStreamConnection(host, port, socket.getInputStream(), socket.getOutputStream());
        }
    }

    private SSLStreamConnection sslConnection;
}
