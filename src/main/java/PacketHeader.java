/**
 * Abstract BaseHeader subtype that only forwards a flag and type upward.
 */
public abstract class PacketHeader extends BaseHeader {
    public PacketHeader() {
    }

    public PacketHeader(final byte flag, final short type) {
        super(flag, type);
    }
}
