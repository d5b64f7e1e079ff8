package unnamed;

/**
 * RSA public-key face: exponent and modulus are set by encryptBlocks and decryptBlocks (data, offset,
 * length) and read back by decrypt and encrypt (buffer, offset; returns the byte count).
 */
public interface SymmetricCipher extends KeyInfo {
   void encryptBlocks(byte[] data, short offset, short length) throws CryptoException;

   void decryptBlocks(byte[] data, short offset, short length) throws CryptoException;

   short encrypt(byte[] buf, short offset);

   short decrypt(byte[] buf, short offset);

   boolean sameCipher(SymmetricCipher key);
}
