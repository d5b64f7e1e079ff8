package unnamed;

/**
 * Secret key holder: type and size in bits are given when created, the key bytes by setKey;
 * complete once they are set.
 */
public class SecretKeyImpl implements SecretKeyInfo {
   private byte[] keyBytes = null;
   private byte keyType;
   private short keySize;

   public SecretKeyImpl(byte kType, short kSize) {
      this.keyType = kType;
      this.keySize = kSize;
   }

   /**
    * Takes getKeySize() / 8 key bytes from data at offset.
    */
   public void setKey(byte[] data, short offset) {
      // The length rounds bits up to whole bytes: 56 bits give 7 bytes and 57 bits give 8. data
      // must hold that many bytes from offset.
      this.keyBytes = new byte[(this.keySize + 7) >>> 3];
      System.arraycopy(data, offset, this.keyBytes, 0, this.keyBytes.length);
   }

   /**
    * Copies the key bytes into buf at offset and returns their count; 0 when no key is set.
    */
   public short copyKeyBytes(byte[] buf, short offset) {
      if (this.keyBytes == null) {
         return 0;
      }
      // buf must have room for the whole key from offset, or arraycopy throws.
      System.arraycopy(this.keyBytes, 0, buf, offset, this.keyBytes.length);
      return (short)this.keyBytes.length;
   }

   public byte getKeyType() {
      return this.keyType;
   }

   public short getKeySize() {
      return this.keySize;
   }

   public boolean isComplete() {
      return this.keyBytes != null;
   }

   public void clear() {
      // After clear, isComplete is false and copyKeyBytes returns 0, while type and size stay as
      // they were.
      this.keyBytes = null;
   }

   public String toString() {
      return "[" + this.keySize + "-bit secret key, type " + this.keyType + "]";
   }
}
