/*
 * Compares DesCipher with the JDK's DES/CBC/NoPadding and Md5Digest with the JDK's MD5, including
 * split input, clones, resets and a 256 MiB input. It also checks RsaKey's setters, getters,
 * completeness, text form and clear, and some rejected inputs. des() keys a cipher with the fixed
 * KEY and IV, then feeds the first 8-byte block through update and the rest through doFinal. Its
 * input must therefore be a multiple of 8 bytes and at least 8 long.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sun.portal.kssl.DesCipher;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class CryptoTest {
    private static final byte[] KEY = {1, 35, 69, 103, -119, -85, -51, -17};
    private static final byte[] IV = {18, 52, 86, 120, -112, -85, -51, -17};

    private static byte[] des(byte mode, byte[] in) {
        SecretKeyImpl key = new SecretKeyImpl((byte)4, (short)64);
        key.setKey(KEY, (short)0);
        DesCipher c = new DesCipher();
        // The IV is read from offset 0 for 8 bytes.
        c.init(key, mode, IV, 0, 8);
        byte[] out = new byte[in.length];
        int n = c.update(in, 0, 8, out, 0);
        // update and doFinal together must write every input byte, for example 8 + 24 for the
        // 32-byte text.
        assertEquals(in.length, n + c.doFinal(in, 8, in.length - 8, out, 8));
        return out;
    }

    @Test
    public void desCbcMatchesJdkAndDecryptsBack() throws Exception {
        // 32 ASCII bytes make exactly four DES blocks, so NoPadding accepts them.
        byte[] data = "Now is the time for all good men".getBytes("US-ASCII");
        Cipher jdk = Cipher.getInstance("DES/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(IV));
        // Mode 1 must match JDK encryption, and mode 2 must restore the plaintext.
        byte[] enc = des((byte)1, data);
        assertArrayEquals(jdk.doFinal(data), enc);
        assertArrayEquals(data, des((byte)2, enc));
    }

    @Test
    public void md5InPiecesCloneAndReset() throws Exception {
        byte[] data = new byte[200];
        // Each byte is i*7 truncated, for example data[40] = (byte)280 = 24.
        for (int i = 0; i < data.length; i++) data[i] = (byte)(i * 7);
        MessageDigest jdk = MessageDigest.getInstance("MD5");
        Md5Digest md = new Md5Digest();
        md.update(data, 0, 10);
        md.update(data, 10, 100);
        // The clone is taken after 110 bytes and must keep its own state, because md then takes
        // the last 90 bytes and the copy takes {1, 2}.
        CipherEngine copy = (CipherEngine)md.clone();
        byte[] out = new byte[16];
        // process hashes its final input and writes the 16-byte digest at the given offset.
        assertEquals(16, md.process(data, 110, 90, out, 0));
        assertArrayEquals(jdk.digest(data), out);
        copy.update(new byte[] {1, 2}, 0, 2);
        copy.process(null, 0, 0, out, 0);
        // digest() reset jdk, so feeding bytes 0–109 and then {1, 2} reproduces what the copy saw.
        jdk.update(data, 0, 110);
        assertArrayEquals(jdk.digest(new byte[] {1, 2}), out);
        md.update(data, 0, 50);
        // reset must discard the 50 bytes just fed.
        md.reset();
        md.process(data, 0, 3, out, 0);
        assertArrayEquals(jdk.digest(Arrays.copyOf(data, 3)), out);
    }

    @Test
    public void md5Of256MiB() throws Exception {
        // 1 MiB fed 256 times is 2^28 bytes, or 2^31 bits, which is more than Integer.MAX_VALUE.
        // The bit count must therefore be kept wider than an int.
        byte[] data = new byte[1 << 20];
        MessageDigest jdk = MessageDigest.getInstance("MD5");
        Md5Digest md = new Md5Digest();
        for (int i = 0; i < 256; i++) {
            md.update(data, 0, data.length);
            jdk.update(data);
        }
        byte[] out = new byte[16];
        md.process(null, 0, 0, out, 0);
        assertArrayEquals(jdk.digest(), out);
    }

    @Test
    public void rsaKeySetReadCompleteClear() {
        RsaKey key = new RsaKey((byte)1, (short)60);
        SymmetricCipher pub = key;
        // Offset 1 and length 3 take {1, 0, 1} and skip the 9.
        pub.setExponent(new byte[] {9, 1, 0, 1}, (short)1, (short)3);
        // An exponent alone is not enough; the key is complete only once both parts are set.
        assertFalse(pub.isComplete());
        pub.setModulus(new byte[] {-85, -51, -17}, (short)0, (short)3);
        assertTrue(pub.isComplete());
        byte[] buf = new byte[8];
        assertEquals(3, pub.getExponent(buf, (short)0));
        assertArrayEquals(new byte[] {1, 0, 1}, Arrays.copyOf(buf, 3));
        // The 3-byte modulus comes back left-padded with five zeros to 8 bytes, matching the
        // 64-bit size shown by toString.
        assertEquals(8, pub.getModulus(buf, (short)0));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, -85, -51, -17}, buf);
        assertEquals("[64-bit RSA Public key, Exponent: 0x010001,  Modulus: 0x0000000000ABCDEF]", pub.toString());
        // clear drops both parts, so getModulus then writes 0 bytes.
        pub.clear();
        assertFalse(pub.isComplete());
        assertEquals(0, pub.getModulus(buf, (short)0));
    }

    @Test(expected = CryptoException.class)
    public void desRejectsWrongKeyType() {
        // An RsaKey is the wrong key type for DesCipher.init, which must throw CryptoException.
        new DesCipher().init(new RsaKey((byte)1, (short)64), (byte)1, IV, 0, 8);
    }

    @Test
    public void shortBuffers() {
        Md5Digest md = new Md5Digest();
        md.update(new byte[] {1}, 0, 1);
        try {
            // 16 digest bytes at offset 5 of a 20-byte array overrun by one. The next process call
            // on the same digest must still succeed.
            md.process(null, 0, 0, new byte[20], 5);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        byte[] out = new byte[16];
        md.process(null, 0, 0, out, 0);
        assertEquals("55A54008AD1BA589AA210D2629C1DF41", CryptoUtil.toHex(out));
        RsaKey key = new RsaKey((byte)2, (short)64);
        key.setExponent(new byte[] {3}, (short)0, (short)1);
        key.setModulus(new byte[8], (short)0, (short)8);
        // An 8-byte modulus cannot fit at offset 1 of an 8-byte buffer, and getModulus returns 0
        // instead of throwing.
        assertEquals(0, key.getModulus(new byte[8], (short)1));
    }
}
