package unnamed;

/**
 * RSA public-key face: exponent and modulus are set by setExponent and setModulus (data, offset,
 * length) and read back by getExponent and getModulus (buffer, offset; returns the byte count).
 */
public interface SymmetricCipher extends KeyInfo {
   void setExponent(byte[] data, short offset, short length) throws CryptoException;

   void setModulus(byte[] data, short offset, short length) throws CryptoException;

   short getModulus(byte[] buf, short offset);

   short getExponent(byte[] buf, short offset);

   /**
    * Implementations may cast key to their own class. RsaKey throws ClassCastException for any
    * other type.
    */
   boolean isSameKey(SymmetricCipher key);
}
