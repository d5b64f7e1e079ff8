package unnamed;

/**
 * RSA private-key face: exponent and modulus are set by setExponent and setModulus (data, offset,
 * length) and read back by getExponent and getModulus (buffer, offset; returns the byte count).
 */
public interface KeyedCipher extends KeyInfo {
   /**
    * Offsets and lengths are shorts, so one call covers at most 32767 bytes.
    */
   void setExponent(byte[] data, short offset, short length) throws CryptoException;

   void setModulus(byte[] data, short offset, short length) throws CryptoException;

   short getModulus(byte[] buf, short offset);

   short getExponent(byte[] buf, short offset);

   boolean isSameKey(KeyedCipher key);
}
