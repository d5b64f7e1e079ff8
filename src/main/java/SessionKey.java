/*
 * Holds a 32-byte key, drawn from SecureRandom by default, copied from a caller's array, or picked
 * out of a Base64-decoded string; callers read it back as a full copy or as a leading prefix.
 */
import java.security.SecureRandom;

public class SessionKey
	implements KeyContainer
{

	public int getKeySize()
	{
		return keySize;
	}

	public byte[] getKeyBytesCopy()
	{
		byte copy[] = new byte[keyBytes.length];
		System.arraycopy(keyBytes, 0, copy, 0, keyBytes.length);
		return copy;
	}

	public byte[] getKeyPrefix(int prefixLen)
	{
		int i = prefixLen;
		// Values above 32 are read as bit counts, so 128 gives 16 bytes while 16 gives 16 bytes
		// directly; the result must not exceed 32, so prefixLen works only up to 256.
		if (prefixLen > 32)
			i = prefixLen / 8;
		byte prefix[] = new byte[i];
		System.arraycopy(keyBytes, 0, prefix, 0, i);
		return prefix;
	}

	public void setKeyBytes(byte keyBytes[])
	{
		// Copies exactly 32 bytes into the existing array, so the argument needs at least that
		// many; arrays returned earlier by getKeyBytesCopy keep their old contents.
		System.arraycopy(keyBytes, 0, this.keyBytes, 0, this.keyBytes.length);
	}

	public SessionKey()
	{
		// Thirty-two fresh random bytes are passed to the copying constructor.
		this(randomKeyBytes());
	}

	private static byte[] randomKeyBytes()
	{
		byte bytes[] = new byte[32];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	// Copies the given key bytes into the stored key.
	public SessionKey(byte keyBytes[])
	{
		this.keyBytes = new byte[32];
		format = 5;
		keySize = 32;
		// The argument must hold at least 32 bytes; only the first 32 are kept.
		System.arraycopy(keyBytes, 0, this.keyBytes, 0, this.keyBytes.length);
	}

	public SessionKey(String s)
	{
		keyBytes = new byte[32];
		format = 5;
		keySize = 32;
		byte buffer[] = new byte[s.length()];
		byte decoded[] = Base64.decode(s.getBytes());
		// Decoding runs before this check; an empty string returns without copying any byte.
		if(s.length() == 0)
			return;
		// Each key byte is taken from a fixed position in the decoded data, reaching up to index
		// 61, so the decoded array must hold at least 62 bytes.
		keyBytes[0] = decoded[5];
		keyBytes[1] = decoded[0];
		keyBytes[2] = decoded[3];
		keyBytes[3] = decoded[1];
		keyBytes[4] = decoded[7];
		keyBytes[5] = decoded[9];
		keyBytes[6] = decoded[10];
		keyBytes[7] = decoded[25];
		keyBytes[8] = decoded[12];
		keyBytes[9] = decoded[13];
		keyBytes[10] = decoded[14];
		keyBytes[11] = decoded[20];
		keyBytes[12] = decoded[16];
		keyBytes[13] = decoded[17];
		keyBytes[14] = decoded[8];
		keyBytes[15] = decoded[24];
		keyBytes[16] = decoded[38];
		keyBytes[17] = decoded[42];
		keyBytes[18] = decoded[26];
		keyBytes[19] = decoded[40];
		keyBytes[20] = decoded[34];
		keyBytes[21] = decoded[28];
		keyBytes[22] = decoded[32];
		keyBytes[23] = decoded[27];
		keyBytes[24] = decoded[35];
		keyBytes[25] = decoded[31];
		keyBytes[26] = decoded[30];
		keyBytes[27] = decoded[50];
		keyBytes[28] = decoded[44];
		keyBytes[29] = decoded[61];
		keyBytes[30] = decoded[58];
		keyBytes[31] = decoded[48];
	}

	protected byte keyBytes[];
	private final int format;
	protected int keySize;
}
