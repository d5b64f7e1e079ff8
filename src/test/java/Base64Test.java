/*
 * Checks Base64 against fixed encodings and round-trips byte arrays whose lengths need two, one or
 * no padding characters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The port forwarder's Base64, which encodes the proxy login. */
public class Base64Test
{
    @Test
    public void encodesTheProxyLoginAsRfcBase64()
    {
        assertEquals("QWxhZGRpbjpvcGVuIHNlc2FtZQ==", Base64.encodeString("Aladdin:open sesame"));
        assertEquals("TWE=", Base64.encodeString("Ma"));
        assertEquals("TWFu", Base64.encodeString("Man"));
    }

    @Test
    public void decodeReversesEncodeForEveryPaddingLength()
    {
        // Lengths 1 to 6 give each remainder mod 3 twice. The bytes start at 0xF0, so the first
        // four exceed 127 and test signed-byte handling.
        for (int n = 1; n <= 6; n++)
        {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++)
                data[i] = (byte)(0xF0 - 37 * i);
            assertArrayEquals(data, Base64.decode(Base64.encode(data)));
        }
    }
}
