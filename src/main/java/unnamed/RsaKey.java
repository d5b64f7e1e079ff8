/*
 * Holds an RSA public or private key (type 1 or 2) as modulus and exponent byte arrays, with the
 * bit length fixed at construction. The setters copy caller data in and mark the key complete once
 * both parts are set. The getters copy the parts out only when the key is complete, and matchesKey
 * compares two keys through those getters. Other key types ignore the setters and always read back
 * zero bytes.
 */
package unnamed;

final class RsaKey implements SymmetricCipher, KeyedCipher {
   byte[] modulus;
   byte[] exponent = null;
   short bitLength;
   byte keyType;
   boolean complete;

   /**
    * Right-aligns the modulus in an array of getKeySize()/8 bytes, leaving leading zeros. For a
    * 1000-bit key that array is 128 bytes, so a 126-byte modulus starts at index 2. Longer input
    * throws reason 2.
    */
   public void setModulus(byte[] data, short offset, short length) throws CryptoException {
      if (this.keyType != 2 && this.keyType != 1) {
         return;
      }

      int keySize = this.getKeySize() >>> 3;
      if (length > keySize) {
         throw new CryptoException((short)2);
      } else {
         this.modulus = new byte[keySize];
         System.arraycopy(data, offset, this.modulus, keySize - length, length);
         if (this.exponent != null) {
            this.complete = true;
         }

      }
   }

   public boolean isComplete() {
      return this.complete;
   }

   public byte getKeyType() {
      return this.keyType;
   }

   RsaKey(byte kType, short kLen) {
      this.modulus = null;
      this.keyType = kType;
      this.bitLength = kLen;
      this.complete = false;
   }

   public boolean isSameKey(KeyedCipher key) {
      return this.matchesKey((RsaKey)key);
   }

   /**
    * Unlike the modulus, the exponent keeps its own length and gets no padding.
    */
   public void setExponent(byte[] data, short offset, short length) throws CryptoException {
      if (this.keyType != 2 && this.keyType != 1) {
         return;
      }

      int keySize = this.getKeySize() >>> 3;
      if (length > keySize) {
         throw new CryptoException((short)2);
      } else {
         this.exponent = new byte[length];
         System.arraycopy(data, offset, this.exponent, 0, length);
         if (this.modulus != null) {
            this.complete = true;
         }

      }
   }

   /**
    * Leaves both arrays in place. With bitLength at 0 the key size becomes 0, so any later setter
    * call with a non-zero length throws.
    */
   public void clear() {
      this.complete = false;
      this.bitLength = 0;
   }

   /**
    * Returns 0 and copies nothing when the key is incomplete or buf lacks room.
    */
   public short getModulus(byte[] buf, short offset) {
      if ((this.keyType == 2 || this.keyType == 1) && this.complete) {
         if (offset + this.modulus.length > buf.length) {
            return 0;
         }
         System.arraycopy(this.modulus, 0, buf, offset, this.modulus.length);
         return (short)this.modulus.length;
      } else {
         return 0;
      }
   }

   /**
    * Requires this key to have both parts set. The other key's parts are read through its getters,
    * which return 0 when it is incomplete. The lengths are compared first, then the bytes one by
    * one.
    */
   public boolean matchesKey(RsaKey key) {
      byte[] pbBuf1 = new byte[this.exponent.length];
      byte[] pbBuf2 = new byte[this.modulus.length];
      if (this.keyType != key.getKeyType()) {
         return false;
      } else if (key.getExponent(pbBuf1, (short)0) != this.exponent.length) {
         return false;
      } else if (key.getModulus(pbBuf2, (short)0) != this.modulus.length) {
         return false;
      } else {
         for(int i = 0; i < this.exponent.length; ++i) {
            if (pbBuf1[i] != this.exponent[i]) {
               return false;
            }
         }

         for(int i = 0; i < this.modulus.length; ++i) {
            if (pbBuf2[i] != this.modulus[i]) {
               return false;
            }
         }

         return true;
      }
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("[").append(this.getKeySize()).append("-bit ").append("RSA ").append(this.keyType == 1 ? "Public" : "Private").append(" key, ").append("Exponent: 0x").append(CryptoUtil.toHex(this.exponent)).append(",  ").append("Modulus: 0x").append(CryptoUtil.toHex(this.modulus)).append("]");
      return sb.toString();
   }

   public boolean isSameKey(SymmetricCipher key) {
      return this.matchesKey((RsaKey)key);
   }

   /**
    * Rounds bitLength up to a multiple of 64: (1000 + 63) >>> 6 is 16, and 16 << 6 gives 1024.
    */
   public short getKeySize() {
      return (short)(this.bitLength + 63 >>> 6 << 6);
   }

   public short getExponent(byte[] buf, short offset) {
      if ((this.keyType == 2 || this.keyType == 1) && this.complete) {
         if (offset + this.exponent.length > buf.length) {
            return 0;
         }
         System.arraycopy(this.exponent, 0, buf, offset, this.exponent.length);
         return (short)this.exponent.length;
      } else {
         return 0;
      }
   }
}
