/*
 * Encrypting stream: bytes are gathered into 8-byte blocks, and each block is passed through
 * cipher.encryptBlock and written to the wrapped stream. The constructor seeds the cipher with a
 * random chaining vector and the UTF-8 key bytes. It then writes one encrypted all-zero block
 * before any data, and close pads and writes the final block.
 */
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

class KeyedOutputStream
extends FilterOutputStream {
	public static final int NUM_ROUNDS = 16;
	private BlockCipher cipher;
	private byte buffer[];
	private int bufferPos;

	private boolean closed;

	KeyedOutputStream(OutputStream o, String key)
	throws IOException {
		super(o);
		byte iv[] = new byte[8];
		int i;

		/* initialization */
		cipher = new BlockCipher();
		cipher.setRounds(NUM_ROUNDS);
		SecureRandom rand = new SecureRandom();

		/* prime the initial chaining value */
		for (i = 0; i < 8; i++)
			iv[i] = (byte) rand.nextInt();
		cipher.setInitialVector(iv);

		/* setup the key */
		cipher.setKey(key.getBytes("UTF8"));

		/* padding block : out it goes */
		for (i = 0; i < 8; i++)
			iv[i] = 0;
		cipher.encryptBlock(iv);
		out.write(iv);

		/* initialize other instance vars */
		buffer = new byte[8];
		bufferPos = 0;
		closed = false;
	}

	public void write(int data)
	throws IOException {
		buffer[bufferPos++] = (byte) data;
		if (bufferPos == 8) {
			cipher.encryptBlock(buffer);
			out.write(buffer);
			bufferPos = 0;
		}
	}

	public void write(byte b[])
	throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte b[], int offset, int length)
	throws IOException {
		for (int i = 0; i < length; i++)
			write((int) b[offset + i]);
	}

	public void flush() {
	}

	public void finalize() {
		try {
			close();
		}
		catch (IOException ex) {
		}
	}

	public void close()
	throws IOException {
		if (closed)
			return;
		closed = true;

		/* pad the last block and write it out */
		int remains = 8 - bufferPos;
		// Pads with the count of missing bytes: bufferPos 5 adds three bytes of 3, and an empty
		// buffer adds a whole block of 8s, so close always writes a final block.
		for (int i = bufferPos; i < 8; i++)
			write((int) remains);

		/* destroy key material */
		cipher.destroyKey();

		/* close output stream */
		out.close();
	}
}
