/**
 * Encodes bytes as Base64 and decodes them back, using the 64-entry encodeTable and a 128-entry
 * reverse table that the static initializer builds from it. encode packs each 3 input bytes into 4
 * six-bit table indices and pads a short final group with the byte 61. decode counts the trailing
 * padding, maps every input byte through decodeTable in place, then unpacks each group of 4
 * indices into 3 bytes. encodeString converts a string with the platform charset and returns null
 * for null.
 */
public class Base64
{

    private static byte encodeTable[] = {
        65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 
        75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 
        85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 
        101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 
        111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 
        121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 
        56, 57, 43, 47
    };
    private static byte decodeTable[];

    public Base64()
    {
    }

    public static byte[] encode(byte input[])
    {
        int i = -1;
        // Output length rounds up to whole 4-byte groups: 5 input bytes give (5 + 2) / 3 * 4 = 8.
        byte output[] = new byte[(input.length + 2) / 3 * 4];
        int j;
        for(j = 0; j + 2 < input.length; j++)
        {
            byte byte0 = input[j];
            byte byte1 = input[++j];
            byte byte2 = input[++j];
            output[++i] = encodeTable[byte0 >>> 2 & 63];
            output[++i] = encodeTable[(byte0 << 4 & 48) + (byte1 >>> 4 & 15)];
            output[++i] = encodeTable[(byte1 << 2 & 60) + (byte2 >>> 6 & 3)];
            output[++i] = encodeTable[byte2 & 63];
        }

        // After the loop, j is the first byte not yet encoded. One leftover byte yields two
        // symbols and two pads; two leftovers yield three symbols and one pad.
        if((input.length - 1) - j == 0)
        {
            byte byte3 = input[j];
            byte byte5 = 0;
            byte byte7 = 0;
            output[++i] = encodeTable[byte3 >>> 2 & 63];
            output[++i] = encodeTable[(byte3 << 4 & 48) + (byte5 >>> 4 & 15)];
            output[++i] = 61;
            output[++i] = 61;
        } else
        if((input.length - 1) - j == 1)
        {
            byte byte4 = input[j];
            byte byte6 = input[j + 1];
            byte byte8 = 0;
            output[++i] = encodeTable[byte4 >>> 2 & 63];
            output[++i] = encodeTable[(byte4 << 4 & 48) + (byte6 >>> 4 & 15)];
            output[++i] = encodeTable[(byte6 << 2 & 60) + (byte8 >>> 6 & 3)];
            output[++i] = 61;
        }
        // Writes nothing when the groups already filled the array, including empty input, where
        // the length is 0.
        for(; ++i < output.length; output[i] = 61);
        return output;
    }

    public static String encodeString(String s)
    {
        if(s == null)
        {
            return null;
        }
        byte bytes[] = new byte[s.length()];
        bytes = s.getBytes();
        return new String(encode(bytes));
    }

    public static byte[] decode(byte input[])
    {
        int i = 0;
        byte output[];
        if(input == null)
        {
            return null;
        }
        int j;
        // Counts the length without trailing '=', stopping at index 0.
        for(j = input.length; j > 0 && input[j - 1] == 61; j--);
        // The output size is the unpadded length minus one per 4 input bytes: an 8-byte input with
        // one pad gives j = 7 and 7 - 2 = 5 bytes.
        output = new byte[j - input.length / 4];
        for(i = 0; i < input.length; i++)
        {
            // Overwrites the caller's array in place, so after the call input holds table values
            // and no longer holds the encoded text.
            input[i] = decodeTable[input[i]];
        }

        i = 0;
        int k;
        // Full groups turn 4 indices into 3 bytes while at least 3 output slots remain.
        for(k = 0; k < output.length - 2; k += 3)
        {
            output[k] = (byte)((input[i] << 2 & 255 | input[i + 1] >>> 4 & 3) != 0 ? input[i] << 2 & 255 | input[i + 1] >>> 4 & 3 : 0);
            output[k + 1] = (byte)((input[i + 1] << 4 & 255 | input[i + 2] >>> 2 & 15) != 0 ? input[i + 1] << 4 & 255 | input[i + 2] >>> 2 & 15 : 0);
            output[k + 2] = (byte)((input[i + 2] << 6 & 255 | input[i + 3] & 63) != 0 ? input[i + 2] << 6 & 255 | input[i + 3] & 63 : 0);
            i += 4;
        }

        // A padded final group supplies 1 or 2 more bytes. With 5 output bytes the loop stops at k
        // = 3, and these steps write output[3] and output[4].
        if(k < output.length)
        {
            output[k] = (byte)((input[i] << 2 & 255 | input[i + 1] >>> 4 & 3) != 0 ? input[i] << 2 & 255 | input[i + 1] >>> 4 & 3 : 0);
        }
        k++;
        if(k < output.length)
        {
            output[k] = (byte)((input[i + 1] << 4 & 255 | input[i + 2] >>> 2 & 15) != 0 ? input[i + 1] << 4 & 255 | input[i + 2] >>> 2 & 15 : 0);
        }
        return output;
    }

    static 
    {
        // Indexed by the alphabet byte value, so each of the 64 entries maps back to its position;
        // all other slots stay 0.
        decodeTable = new byte[128];
        for(int i = 0; i < encodeTable.length; i++)
        {
            decodeTable[encodeTable[i]] = (byte)i;
        }

    }
}
