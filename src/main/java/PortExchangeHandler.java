/*
 * Follows a stream of RPC packets, reads each packet's size and a two-byte dynamic port at fixed
 * offsets, and asks the tunnel listener to start a proxy for that port. A packet may arrive split
 * across several transform calls, so bytesRead and packetSize carry the position from call to
 * call. When a chunk ends between the two port bytes, pendingByte holds the high byte until the
 * next call. The constructor sets both counters to zero before the first call.
 */
import java.io.InputStream;
import java.io.OutputStream;

public class PortExchangeHandler extends DecryptingPump
{

    /**
     * Always returns 0 because it only inspects the data. When a chunk runs past the end of the
     * current packet, a recursive call treats the surplus bytes as the start of the next packet.
     */
    public int transform(byte data[], int length)
    {
        if(length <= 0)
            return 0;
        // the byte at offset 8 of the RPC packet holds its size
        if(packetSize == 0)
        {
            // Offsets are counted from the packet start, and subtracting bytesRead maps them into
            // this chunk. Until the size byte arrives, the whole chunk is counted and skipped.
            int pktSizeOffset = 8 - bytesRead;
            if(pktSizeOffset < length && pktSizeOffset >= 0)
            {
                packetSize = toUnsigned(data[pktSizeOffset]);
                System.out.println(new StringBuffer().append("rpc packet size is ").append(packetSize).toString());
            } else
            {
                bytesRead += length;
                return 0;
            }
        }
        // the dynamic port is a two-byte value at offset 136, possibly split across reads
        int dataport = 0;
        // With bytesRead 100 and a 40-byte chunk, the port sits at indexes 36 and 37. With a
        // 37-byte chunk, index 36 is the last byte, so it is stored. The next call then runs with
        // bytesRead 137, gets offset -1, and joins the stored byte with that chunk's first byte.
        int dataportOffset = 136 - bytesRead;
        if(dataportOffset >= 0 && dataportOffset < length)
        {
            if(dataportOffset == length - 1)
                pendingByte = data[dataportOffset];
            else
            {
                dataport = toUnsigned(data[dataportOffset]) * 256 + toUnsigned(data[dataportOffset + 1]);
                String key = new StringBuffer().append("atprox_").append(dataport).append("_").append(sessionId).append("_").append(targetHost).toString();
                System.out.println(new StringBuffer().append("Netlet Exchange Dynamic Port: ").append(dataport).toString());
                tunnelHandler.startProxy("", dataport, sessionId, targetHost, remotePort, proxyHost, useSsl, new String(new StringBuffer().append("").append(dataport).toString()), extraInfo, key, false, KeyContainer.DEFAULT_CIPHER_SUITE, 128);
            }
        } else
        if(dataportOffset == -1)
        {
            dataport = toUnsigned(pendingByte) * 256 + toUnsigned(data[0]);
            String key = new StringBuffer().append("atprox_").append(dataport).append("_").append(sessionId).append("_").append(targetHost).toString();
            tunnelHandler.startProxy("", dataport, sessionId, targetHost, remotePort, proxyHost, useSsl, new String(new StringBuffer().append("").append(dataport).toString()), extraInfo, key, false, KeyContainer.DEFAULT_CIPHER_SUITE, 128);
        }
        bytesRead += length;
        if(bytesRead < packetSize)
            return 0;
        // With packetSize 150 and bytesRead 120 before a 50-byte chunk, the total is 170. The last
        // 20 bytes, from index 30 on, belong to the next packet.
        int leftover = bytesRead - packetSize;
        bytesRead = 0;
        packetSize = 0;
        if(leftover == 0)
        {
            return 0;
        } else
        {
            byte leftoverBuffer[] = new byte[leftover];
            System.arraycopy(data, length - leftover, leftoverBuffer, 0, leftover);
            transform(leftoverBuffer, leftover);
            return 0;
        }
    }

    /**
     * Maps a signed byte to 0..255, so -1 becomes 255. A packet size therefore never exceeds 255.
     */
    public int toUnsigned(byte data)
    {
        if(data >= 0)
            return data;
        else
            return 256 + data;
    }

    public PortExchangeHandler(Connection cwss, InputStream in, OutputStream out, int sid, String wss_host, int wss_port, 
            String proxy_host, boolean use_ssl, String url, String serverUrl, ConnectionListener tun_handler)
    {
        super(cwss, in, out);
        packetOffset = 136;
        bytesRead = 0;
        packetSize = 0;
        owner = cwss;
        sessionId = sid;
        targetHost = wss_host;
        remotePort = wss_port;
        proxyHost = proxy_host;
        useSsl = use_ssl;
        extraInfo = serverUrl;
        tunnelHandler = tun_handler;
        System.out.println("Netlet Exchange");
    }

    private int remotePort;
    private Connection owner;
    private String targetHost;
    private boolean useSsl;
    private String proxyHost;
    private int sessionId;
    private ConnectionListener tunnelHandler;
    private int bytesRead;
    private int packetSize;
    private final int packetOffset;
    private String extraInfo;
    private final int lengthOffset = 8;
    private byte pendingByte;

}
