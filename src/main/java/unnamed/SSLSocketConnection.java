/*
 * Opens a TLS socket to the gateway, either layered over a socket it is given or over a new plain
 * one, and hands out that socket's streams. connect must run before the stream and close methods,
 * since socket stays null until then.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * A TLS connection to the gateway, directly or over the given tunnel socket.
 */
public class SSLSocketConnection extends GatewayConnection {
    private SSLSocket socket = null;

    public void connect(String host, int port, Socket s) throws Exception {
        Socket plain = (s != null) ? s : new Socket(host, port);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] { new AcceptAllTrustManager() }, null);
        // The layered socket takes over plain; with autoClose true, closing it also closes the
        // underlying socket.
        socket = (SSLSocket) ctx.getSocketFactory().createSocket(plain, host, port, true);
        SSLParameters params = socket.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(params);
        // The handshake runs now, so protocol or certificate failures surface from connect rather
        // than from the first read.
        socket.startHandshake();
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
