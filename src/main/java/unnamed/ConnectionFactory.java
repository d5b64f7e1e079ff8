package unnamed;

/**
 * Creates the connection to the gateway: TLS for an https gateway, a plain
 * socket otherwise.
 */
public class ConnectionFactory {

    public static GatewayConnection create(String gatewayName) {
        // The prefix test ignores case, so "https" and "HTTPS" both pick TLS, while a null name
        // gets a plain socket.
        if (gatewayName != null && gatewayName.toLowerCase().startsWith("https")) {
            return new SSLSocketConnection();
        }
        return new SocketConnection();
    }
}
