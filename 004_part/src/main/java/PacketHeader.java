public abstract class PacketHeader extends BaseHeader {
    public PacketHeader() {
    }

    public PacketHeader(final byte type, final short length) {
        this.type = type;
        this.length = length;
    }
}
