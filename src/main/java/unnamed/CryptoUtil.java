package unnamed;

/**
 * Helpers for the crypto classes.
 */
public class CryptoUtil {
   /**
    * Returns the bytes as upper-case hex digits, two a byte; "" for null.
    */
   public static String toHex(byte[] b) {
      StringBuffer sb = new StringBuffer();
      for(int i = 0; b != null && i < b.length; ++i) {
         // The high nibble comes first; masking with 15 drops the sign bits, so byte -1 gives
         // "FF".
         sb.append("0123456789ABCDEF".charAt(b[i] >> 4 & 15)).append("0123456789ABCDEF".charAt(b[i] & 15));
      }
      return sb.toString();
   }
}
