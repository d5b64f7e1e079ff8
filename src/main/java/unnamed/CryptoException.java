package unnamed;

/**
 * Unchecked exception raised by the crypto classes; the reason code tells why (1 not supported,
 * 2 illegal key, mode or length).
 */
public class CryptoException extends RuntimeException {
   public CryptoException(short reason) {
      // The message carries only the numeric reason code, e.g. "reason 2".
      super("reason " + reason);
   }
}
