import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Encodes an URL string.
 *	The string is converted according to the following rules :
 *	1. The ASCII characters 'a' through 'z', 'A' through 'Z',
 *	and '0' through '9' remain the same.
 *	2. The special characters chosen for this implementation
 *	are ".", "-", "*", and "_" remain the same.
 *	3. The space character is translated into a plus sign "+".
 *	4. All other characters are converted to bytes using the
 *	specified encoding, and each byte becomes the special character
 *	followed by the two-digit uppercase hexadecimal representation
 *	of the 8 bits.
 */

public class UrlEncoder {

	/**
	 * Indexed by char value; only the first 256 bits are set, so any char above that reads as
	 * false and is encoded.
	 */
	static BitSet safeChars = new BitSet(256);

	static {
		for(int i = 'a'; i <= 'z'; i++){
			safeChars.set(i);
		}

		for(int i = 'A'; i <= 'Z'; i++){
			safeChars.set(i);
		}

		for(int i = '0'; i <= '9'; i++){
			safeChars.set(i);
		}

		// Space counts as safe only so it can be swapped for '+' below, not copied as is.
		safeChars.set(' ');
		safeChars.set('-');
		safeChars.set('_');
		safeChars.set('.');
		safeChars.set('*');
	}

	private UrlEncoder(){}

	public static String encode(String toEncode, 
		String encoding, char special){
		int i;

		int NUM_LATIN_CHARS = 10;
		StringBuffer encoded = 
			new StringBuffer(toEncode.length());
		ByteArrayOutputStream byteStream = 
			new ByteArrayOutputStream(NUM_LATIN_CHARS);
		OutputStreamWriter converter;

		//Get a converter for the specified charset. If the charset
		//isn't found, get the default converter

		try {
			// An unknown charset name falls back to the platform default rather than failing the
			// whole call.
			converter = new OutputStreamWriter(byteStream, encoding);
		}
		catch(UnsupportedEncodingException e){
			converter = new OutputStreamWriter(byteStream);
		}
		
		//For every character in the string to encode, encode and
		//append to result. 

		for(i = 0; i < toEncode.length(); i++){
			char c = toEncode.charAt(i);

			// A char that is not safe, including every non-ASCII one, goes through the converter
			// and comes out as one or more escaped bytes.
			if(UrlEncoder.safeChars.get(c)){
				if(c == ' '){
					c = '+';
				}

				encoded.append((char)c);
			}
			else{
				try {
					converter.write(c);
					// Flushing after each char pushes its bytes into byteStream now, so each
					// escape group belongs to exactly one char.
					converter.flush();
				}
				catch(IOException e){
					// A char that cannot be written is dropped, and any partial bytes are
					// discarded so they do not leak into the next char.
					byteStream.reset();
					continue;
				}

				byte[] bytes = byteStream.toByteArray();

				for(int j = 0; j < bytes.length; j++){
					encoded.append(special);
					// The byte is masked after the shift, so a negative byte still gives one
					// digit; for example -1 (0xFF) gives 'f' here.
					char ch = Character.
						forDigit((bytes[j] >> 4) & 0xF, 16);

					if(Character.isLetter(ch)){
						// forDigit returns lowercase 'a'..'f'; subtracting 32 turns them into
						// 'A'..'F', so 0xAB becomes "AB".
						ch -= 32;
					}
					encoded.append(ch);
					ch = Character.forDigit(bytes[j] & 0xF, 16);

					if(Character.isLetter(ch)){
						ch -= 32;
					}
					encoded.append(ch);
				}

				// Reset so the next unsafe char starts from an empty buffer.
				byteStream.reset();
			}
		}

		return(encoded.toString());
	}
}
