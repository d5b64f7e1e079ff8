package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection from the proxylet to the gateway.
 */
public abstract class GatewayConnection {

    /**
     * Connects to the gateway at host:port, over the tunnel socket when one
     * is given (a CONNECT tunnel through the enterprise proxy).
     */
    public abstract void connect(String host, int port, Socket tunnel) throws Exception;

    public abstract void initialize() throws Exception;

    public abstract InputStream getInputStream() throws Exception;

    public abstract OutputStream getOutputStream() throws Exception;

    /**
     * Declared to throw any Exception, so callers need a general catch, not just one for
     * IOException.
     */
    public abstract void close() throws Exception;
}
