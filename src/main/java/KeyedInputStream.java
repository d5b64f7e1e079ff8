import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

// An input stream that decrypts another input stream
class KeyedInputStream extends BufferedInputStream {

	private BlockCipher cipher;
	private boolean eof = false;
	private byte[] nextBlock = null;
	
	KeyedInputStream(InputStream in, String key) throws IOException {
		this (in, key, 128);
	}
	/**
	 * fillBuffer resets pos to 0 and overwrites the buffer, so a mark could not be kept.
	 */
	public boolean markSupported() {
		return (false);
	}
	KeyedInputStream(InputStream in, String key, int size) throws IOException {
		// Rounds up to a multiple of 8: 100 gives 104, and 128 gives 136.
		super (in, size+(8-(size % 8)));
		cipher = new BlockCipher();
		byte[] data = new byte[8];
		if ( this.in.available() < 16) {
			throw (new IOException ("Encrypted input file must contain at least 16 bytes"));
		}
		// Seed the decryption...
		cipher.initialize(16);
		cipher.setKey(key.getBytes("UTF8"));
		// The first 8 bytes of the input are the init vector, not data.
		this.in.read(data);
		cipher.setInitVector(data);
	}
	public synchronized int read() throws IOException  {
		if (pos >= count) {
			fillBuffer();
			if (pos >= count) return -1;
		}
		return  (buf[pos++] & 0xff);
	}
	// read as much as possible into the internal buffer...
	private void fillBuffer() throws IOException {
		byte[] data = new byte[8];

		if (eof)
			return;
		pos = 0;
		count = 0;
		// Keeps reading while another whole 8-byte block fits in the buffer.
		while ( pos+count <= buf.length-8 && !eof) {
			if (nextBlock == null) {
				nextBlock = new byte[8];
				int nread = readBlock(nextBlock);
				if (nread < 0) {
					throw (new IOException ("Error read past logical end of file"));
				} else if (nread != 8) {
					throw (new IOException ("Error encrypted file must be multiple of 8 in length"));
				}
			}
			System.arraycopy(nextBlock, 0, data, 0, 8);
			int nahead = readBlock(nextBlock);
			if (nahead >= 0 && nahead != 8) {
				throw (new IOException ("Error encrypted file must be multiple of 8 in length"));
			}
			cipher.decryptBlock(data);
			// A block is taken as final when no further block follows it.
			if (nahead < 0) {
				// the last byte of the final block holds the padding length
				int last = data[8-1];
				if (last < 0 || last > 8) {
					throw (new IOException ("Error invalid padding in final block"));
				}
				// A padding count of 8 means the final block holds no data.
				if (last == 8) {
					eof = true;
					return;
				}
				System.arraycopy(data, 0, buf, pos+count, 8-last);
				count += 8-last;
				eof = true;
			} else {
				System.arraycopy(data, 0, buf, pos+count, 8);
				count += 8;
			}
		}
	}
	/**
	 * Returns only what is already buffered, refilling only when the buffer is empty, so a short
	 * count does not mean end of stream.
	 */
	public synchronized int read(byte[] out, int off, int len)
		throws IOException {
			int avail = count - pos;
			if (avail <= 0) {
				fillBuffer();
				avail = count - pos;
				if (avail <= 0) 
					return -1;
			}
			int cnt = (avail < len) ? avail : len;
			System.arraycopy(buf, pos, out, off, cnt);
			pos += cnt;
			return(cnt);
	}
	// Reads up to a whole block, returning the bytes read or -1 at end of stream.
	private int readBlock(byte[] block) throws IOException {
		int total = 0;
		while (total < block.length) {
			int n = in.read(block, total, block.length - total);
			if (n < 0) break;
			total += n;
		}
		return (total == 0) ? -1 : total;
	}
	public synchronized long skip(long n) throws IOException {
		throw(new IOException("skip() not yet implemented"));
	}
}
