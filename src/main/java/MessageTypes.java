/**
 * Shared short message type codes and a version byte; BaseHeader.readHeader discards any header
 * typed KEEPALIVE.
 */
public interface MessageTypes
{
  static final short PROXY_MSG              = 2;  // Netlet proxy-specific channel
  static final byte VERSION                 = 1;
  static final short HELLO                  = 1;
  static final short KEEPALIVE              = 4;
  static final short AUTH                   = 3;
}
