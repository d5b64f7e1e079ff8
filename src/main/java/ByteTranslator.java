import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data message whose payload is passed through byte for byte,
 * written exactly as read.
 */

public class ByteTranslator extends PacketHeader
  implements MessageTypes, ProxyModes{
	protected static final int MAX_SIZE = 8192;
	protected byte[] data = null;
        
        /**
         * The caller's bytes are copied. A size over MAX_SIZE copies nothing and leaves data null
         * with length 0.
         */
        public ByteTranslator(byte[] b, int size) {
            super((byte) 1, (short) 3);
            if (size <= MAX_SIZE) {
                data = new byte[size];
                length = size;
                System.arraycopy(b, 0, data, 0, size);
            } else {
                length = 0;
            }
        }

	public byte[] getData() {
		return data;
	}

	public int writeMsg(DataOutputStream out) {
        int result = 0;


		// length is -1 after writeEndMarker, so this returns -1 until new data is set.
		if( length < 0 || length > MAX_SIZE ) {
           return -1;
        }
		try {
			// room for the packet header plus the largest payload
			ByteArrayOutputStream bout = new ByteArrayOutputStream(MAX_SIZE+11);

			int stored = length;
			// write the packet header to a byteoutputstream
			writeHeader(bout);
			// Header and payload are collected in one buffer and reach out in a single write.
			bout.write(data,0,length);
			bout.writeTo(out);
			out.flush();
			// restore the length
			length = stored;
		} catch(IOException e) {
			// I/O failures are reported as -1, never thrown.
			result = -1;
			System.out.println("DataMsg: writeMsg IOException");
		}

		return result;
	}

	/**
	 * Constructs an empty message
	 */
	public ByteTranslator() {
		super((byte) 1, (short) 3);
	}

	/**
	 * The array is kept as given, with no copy and no bound check; writeMsg rejects a length over
	 * MAX_SIZE later.
	 */
	public void assignData(byte[] data, int length){
		this.data = data;
		this.length = length;
	}


	/**
	 * Get a copy of the data
	 * @return copy of the data
	 */
	public byte[] copyData() {
		byte[] dest = null;
		// Returns null when length is out of range, e.g. -1 after an end marker.
		if (length >= 0 && length <= MAX_SIZE) {
			dest = new byte[length];
			System.arraycopy(data, 0, dest, 0, length);
		}
		return dest;
	}

	/**
	 * Reads the packet header and then the data.
	 * @param in DataInputStream in
	 * @return integer of -1, 0
	 */
	public int readMsg(DataInputStream in) {
		// Read the session header
		int result = 0;
		// A nonzero header result is passed back unchanged, and the payload is not read.
		if ((result = readHeader(in)) != 0) {
			return result;
		}

		// Set the data and read it in
		if (length >= 0 && length <= MAX_SIZE) {
			// A large enough buffer is reused, so data may be longer than length; only the first
			// length bytes are valid.
			if ( data == null ) {
				data = new byte[length];
			} else if ( length > data.length ) {
				data = null;
				data = new byte[length];
			}

			try {
				in.readFully(data, 0, length);
			} catch (IOException e){
				System.out.println("DataMsg: readMsg IOE:"+e);
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Set the data for the message, creating a copy
	 * @param newData
	 * @param newLength
	 */
	public void setData(byte[] newData, int newLength) {
		// A length of 0 counts as invalid here, though readMsg accepts it.
		if ((newLength > 0) && (newLength <= MAX_SIZE)) {
			length = newLength;
			data = new byte[newLength];
			System.arraycopy(newData, 0, data, 0, length);
		} else {
			// Invalid data, so clear anything existing
			data = null;
			length = 0;
		}
	}

	public int writePayload(DataOutputStream out) {
		return writeMsg(out);
	}

	public int readPayload(DataInputStream in) {
		return readMsg(in);
	}

	/**
	 * Writes a packet header with length -1 as end marker.
	 * @param out DataOutputStream out
	 */
	public void writeEndMarker(DataOutputStream out) {
        if( out != null) {
		try{
			ByteArrayOutputStream bout = new ByteArrayOutputStream(11);
			// length stays -1 after this call.
			length = -1;
			writeHeader(bout);
			bout.writeTo(out);
			out.flush();
		}catch(IOException e) {
			e.printStackTrace();
		}
       }
	}
}
