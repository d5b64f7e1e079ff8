/*
 * Checks ByteTranslator and ProxyMessage against frames built by hand. Each frame has a flag byte
 * of 1, a two-byte type, a four-byte sequence number and a four-byte length, 11 header bytes in
 * all, then the payload. Outgoing data frames are numbered from 0 and end with a frame of length
 * -1. The reader skips type 4 frames, returns -1 when a sequence number is skipped, and reports -1
 * as the length of the end frame. A host of 255 bytes makes ProxyMessage refuse its payload
 * without writing anything.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The port forwarder's tunnel framing: 11-byte headers (flags, type, seq, length) + payload. */
public class NetletFramingTest
{
    /**
     * The header is 1+2+4+4 = 11 bytes. A null payload writes length -1 and no bytes, which is the
     * end marker's form. writeBytes keeps only the low byte of each char.
     */
    private static byte[] frame(int type, int seq, String payload) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(1);
        d.writeShort(type);
        d.writeInt(seq);
        d.writeInt(payload == null ? -1 : payload.length());
        if (payload != null)
            d.writeBytes(payload);
        return b.toByteArray();
    }

    private static byte[] join(byte[]... parts)
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts)
            b.writeBytes(p);
        return b.toByteArray();
    }

    @Test
    public void messagesGoOutWithFlagsTypeSequenceAndLength() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(out);
        ByteTranslator data = new ByteTranslator();
        // Each writeMsg takes the next sequence number: "hi" gets 0, "yo" gets 1, and the end
        // marker gets 2.
        data.assignData("hi".getBytes(), 2);
        data.writeMsg(dout);
        data.assignData("yo".getBytes(), 2);
        data.writeMsg(dout);
        data.writeEndMarker(dout);
        assertArrayEquals(join(frame(3, 0, "hi"), frame(3, 1, "yo"), frame(3, 2, null)), out.toByteArray());

        out.reset();
        // A type 2 frame at sequence 0. Its body is three ints, 19301, then 1 for the length of
        // "7" and 4 for the length of "host", followed by the bytes "7host". The body is turned
        // into an ISO-8859-1 string so that frame's writeBytes gives the same bytes back.
        new ProxyMessage(19301, "7".getBytes(), 1, "host".getBytes(), 4).writePayload(dout);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        b.writeInt(19301);
        b.writeInt(1);
        b.writeInt(4);
        b.writeBytes("7host");
        assertArrayEquals(join(frame(2, 0, new String(body.toByteArray(), StandardCharsets.ISO_8859_1))),
            out.toByteArray());
    }

    @Test
    public void readerSkipsKeepalivesAndStopsAtTheEndFrame() throws Exception
    {
        // Type 4 frames with empty payloads sit before and between the data; readMsg must pass
        // over them and return only "ab", then the end frame.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
            join(frame(4, 0, ""), frame(3, 0, "ab"), frame(4, 0, ""), frame(3, 1, null))));
        ByteTranslator m = new ByteTranslator();
        assertEquals(0, m.readMsg(in));
        assertEquals("ab", new String(m.copyData()));
        assertEquals(0, m.readMsg(in));
        assertEquals(-1, m.getLength());
    }

    @Test
    public void frameOutOfSequenceIsRejected() throws Exception
    {
        // Sequence 0 is followed by 2, so the missing 1 makes the second read return -1.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(join(frame(3, 0, "a"), frame(3, 2, "c"))));
        ByteTranslator m = new ByteTranslator();
        assertEquals(0, m.readMsg(in));
        assertEquals(-1, m.readMsg(in));
    }

    @Test
    public void hostNameOver254BytesIsRefused() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] host = new byte[255];
        java.util.Arrays.fill(host, (byte) 'h');
        // 255 host bytes give -1 and leave the stream empty; 254 bytes are accepted.
        assertEquals(-1, new ProxyMessage(1, "80".getBytes(), 2, host, 255).writePayload(new DataOutputStream(out)));
        assertEquals(0, out.size());
        assertEquals(0, new ProxyMessage(1, "80".getBytes(), 2, host, 254).writePayload(new DataOutputStream(out)));
    }
}
