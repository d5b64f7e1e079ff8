/*
 * Stand-in for an RPC endpoint mapper and the service that it maps (the port forwarder's RPC rule,
 * listen port 135), on its own address (e.g. 127.0.0.2: the port forwarder listens on 127.0.0.1 at
 * the service's port number).
 *
 * Mapper: reads request packets (a 16-byte header whose bytes 8-9 hold the packet length, little
 * endian, then the rest) and answers each with a 140-byte response packet (type 2, the request's
 * call id at bytes 12-15) that holds the service's port at bytes 136-137, high byte first, as the
 * port floor of a mapped endpoint. Service: echoes what it reads.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NetletRpcService {
    public static final int RESPONSE_LENGTH = 140;

    private final ServerSocket mapper;
    private final ServerSocket service;

    public NetletRpcService(String host) throws IOException {
        mapper = new ServerSocket(0, 50, InetAddress.getByName(host));
        service = new ServerSocket(0, 50, InetAddress.getByName(host));
        listen(mapper, true);
        listen(service, false);
    }

    public int getMapperPort() {
        return mapper.getLocalPort();
    }

    public int getServicePort() {
        return service.getLocalPort();
    }

    public String getHost() {
        return mapper.getInetAddress().getHostAddress();
    }

    public void stop() {
        try {
            mapper.close();
            service.close();
        } catch (IOException e) {
        }
    }

    private void listen(final ServerSocket server, final boolean isMapper) {
        daemon(new Thread(isMapper ? "rpc endpoint mapper" : "rpc service") {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        daemon(new Thread("rpc connection") {
                            public void run() {
                                try {
                                    if (isMapper)
                                        map(new DataInputStream(s.getInputStream()), s.getOutputStream());
                                    else
                                        s.getInputStream().transferTo(s.getOutputStream());
                                } catch (IOException e) {
                                } finally {
                                    try {
                                        s.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    private void map(DataInputStream in, OutputStream out) throws IOException {
        byte[] header = new byte[16];
        while (true) {
            try {
                in.readFully(header);
            } catch (java.io.EOFException e) {
                return;
            }
            int length = (header[8] & 255) | (header[9] & 255) << 8;
            // The request body is dropped, so any lookup gets the one service port, where a real
            // endpoint mapper answers by the interface asked for.
            in.readFully(new byte[Math.max(length - 16, 0)]);
            byte[] r = new byte[RESPONSE_LENGTH];
            r[0] = 5;
            // Every packet, a bind too, gets a response (type 2) here, where DCE RPC answers a
            // bind with a bind_ack (type 12).
            r[2] = 2;
            r[3] = 3;
            r[4] = 0x10;
            r[8] = (byte) RESPONSE_LENGTH;
            System.arraycopy(header, 12, r, 12, 4);
            int port = service.getLocalPort();
            r[136] = (byte) (port >> 8);
            r[137] = (byte) port;
            System.out.println("rpc: endpoint mapper answers port " + port);
            out.write(r);
            out.flush();
        }
    }

    private static void daemon(Thread t) {
        t.setDaemon(true);
        t.start();
    }
}
