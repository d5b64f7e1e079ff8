/*
 * Computes a 16-byte MD5-style digest incrementally. update buffers input and runs processBlock on
 * each full 64-byte block; process feeds the final chunk, pads it, appends the bit length through
 * computeDigest, copies the result out and calls reset. The methods share the four chaining words,
 * a 64-bit bit count split over two ints and the partial-block buffer. The constructor calls reset
 * before any hashing, and computeDigest zeroes the chaining words, so a finished digest cannot be
 * extended. clone copies all of this state, so a second copy can be finished on its own.
 */
package unnamed;

final class Md5Digest extends CipherEngine {
   private static final byte[] padding = new byte[]{-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Holds the four chaining words. Each processed block is added into them, and computeDigest
    * emits them little-endian.
    */
   private int[] state = new int[4];
   private static final int SHIFT_17 = 17;
   private static final int SHIFT_14 = 14;
   private static final int SHIFT_16 = 16;
   private static final int SHIFT_15 = 15;
   /**
    * Total input length in bits as one 64-bit count, with the low word at index 0 and the high
    * word at index 1.
    */
   private int[] bitCount = new int[2];
   /**
    * Holds the bytes of the current incomplete block. How many are valid is worked out from
    * bitCount and is not stored.
    */
   private byte[] buffer = new byte[64];
   private byte algorithm = 1;
   public static final byte defaultMode = 1;
   private static final int SHIFT_12 = 12;
   private static final int SHIFT_9 = 9;
   private static final int SHIFT_11 = 11;
   private static final int SHIFT_10 = 10;
   private byte digestLength = 16;
   private static final int SHIFT_22 = 22;
   private static final int SHIFT_20 = 20;
   private static final int SHIFT_23 = 23;
   private static final int SHIFT_21 = 21;
   private static final int SHIFT_7 = 7;
   private static final int SHIFT_5 = 5;
   private static final int SHIFT_4 = 4;
   private static final int SHIFT_6 = 6;
   public static final byte defaultKeyType = 2;

   /**
    * Builds a fresh engine and overwrites its words, count and buffer. After hashing a shared
    * prefix once, each copy can be finished separately.
    */
   public Object clone() {
      Md5Digest clonedEngine = new Md5Digest();
      System.arraycopy(this.state, 0, clonedEngine.state, 0, 4);
      System.arraycopy(this.buffer, 0, clonedEngine.buffer, 0, 64);
      System.arraycopy(this.bitCount, 0, clonedEngine.bitCount, 0, 2);
      clonedEngine.algorithm = this.algorithm;
      clonedEngine.digestLength = this.digestLength;
      return clonedEngine;
   }

   /**
    * Second-round step: it takes c where d is clear and b where d is set, adds the word and the
    * constant, rotates left by s and adds b. s is between 1 and 31 at every call, so both shift
    * amounts stay valid.
    */
   private static int roundG(int a, int b, int c, int d, int x, int s, int t) {
      int gValue = a + (b & d | c & ~d) + x + t;
      return (gValue << s | gValue >>> 32 - s) + b;
   }

   public byte getLength() {
      return this.digestLength;
   }

   /**
    * Adds len bytes to the bit count and hashes whole blocks as they fill. Example: with 10 bytes
    * buffered and len 100, partLen is 54, so 54 bytes complete the buffer and are hashed. The
    * remaining 46 bytes are fewer than 64, so they go to the start of the buffer. A null src is
    * ignored and not counted.
    */
   public void update(byte[] src, int offset, int len) {
      if (null != src) {
         // Bytes already waiting in the buffer: the byte count modulo 64.
         int blockOffset = this.bitCount[0] >>> 3 & 63;
         this.bitCount[0] += len << 3;
         // Unsigned comparison by flipping the sign bit of both sides. If the new low word is
         // below the amount just added, it wrapped, so one is carried into the high word.
         if ((this.bitCount[0] ^ Integer.MIN_VALUE) < ((len << 3) ^ Integer.MIN_VALUE)) {
            ++this.bitCount[1];
         }

         // len << 3 drops the top three bits of len, so they are added to the high word here.
         this.bitCount[1] += len >>> 29;
         int partLen = 64 - blockOffset;
         int i = 0;
         // Taken only when the input reaches the end of the current block; otherwise the whole
         // input is appended to the buffer.
         if (len >= partLen) {
            System.arraycopy(src, offset, this.buffer, blockOffset, partLen);
            this.processBlock(this.buffer, 0);

            for(i = partLen; i + 63 < len; i += 64) {
               this.processBlock(src, i + offset);
            }

            blockOffset = 0;
         }

         // The tail always fits. Either len was below the free space, or the loop left fewer than
         // 64 bytes and blockOffset is 0.
         System.arraycopy(src, i + offset, this.buffer, blockOffset, len - i);
      }
   }

   Md5Digest() {
      this.reset();
   }

   /**
    * The length bytes are captured first because the padding updates below change bitCount. padLen
    * brings the buffered count to 56 modulo 64, leaving room for the 8 length bytes. With 10 bytes
    * buffered it pads 46; with 60 buffered it pads 60 to reach 120. The length update then
    * completes exactly one block.
    */
   private byte[] computeDigest() {
      byte[] digest = new byte[16];
      byte[] lengthBuffer = new byte[8];
      lengthBuffer[0] = (byte)(this.bitCount[0] & 255);
      lengthBuffer[1] = (byte)(this.bitCount[0] >>> 8 & 255);
      lengthBuffer[2] = (byte)(this.bitCount[0] >>> 16 & 255);
      lengthBuffer[3] = (byte)(this.bitCount[0] >>> 24 & 255);
      lengthBuffer[4] = (byte)(this.bitCount[1] & 255);
      lengthBuffer[5] = (byte)(this.bitCount[1] >>> 8 & 255);
      lengthBuffer[6] = (byte)(this.bitCount[1] >>> 16 & 255);
      lengthBuffer[7] = (byte)(this.bitCount[1] >>> 24 & 255);
      int blockOffset = this.bitCount[0] >>> 3 & 63;
      int padLen = blockOffset < 56 ? 56 - blockOffset : 120 - blockOffset;
      this.update(padding, 0, padLen);
      this.update(lengthBuffer, 0, 8);
      digest[0] = (byte)(this.state[0] & 255);
      digest[1] = (byte)(this.state[0] >>> 8 & 255);
      digest[2] = (byte)(this.state[0] >>> 16 & 255);
      digest[3] = (byte)(this.state[0] >>> 24 & 255);
      digest[4] = (byte)(this.state[1] & 255);
      digest[5] = (byte)(this.state[1] >>> 8 & 255);
      digest[6] = (byte)(this.state[1] >>> 16 & 255);
      digest[7] = (byte)(this.state[1] >>> 24 & 255);
      digest[8] = (byte)(this.state[2] & 255);
      digest[9] = (byte)(this.state[2] >>> 8 & 255);
      digest[10] = (byte)(this.state[2] >>> 16 & 255);
      digest[11] = (byte)(this.state[2] >>> 24 & 255);
      digest[12] = (byte)(this.state[3] & 255);
      digest[13] = (byte)(this.state[3] >>> 8 & 255);
      digest[14] = (byte)(this.state[3] >>> 16 & 255);
      digest[15] = (byte)(this.state[3] >>> 24 & 255);
      // Wipes the count and the chaining words, so the engine gives wrong results until reset
      // runs.
      this.bitCount[1] = this.bitCount[0] = 0;
      this.state[0] = this.state[1] = this.state[2] = this.state[3] = 0;
      return digest;
   }

   private static int roundI(int a, int b, int c, int d, int x, int s, int t) {
      int iValue = a + (c ^ (b | ~d)) + x + t;
      return (iValue << s | iValue >>> 32 - s) + b;
   }

   private static int roundF(int a, int b, int c, int d, int x, int s, int t) {
      int fValue = a + (b & c | ~b & d) + x + t;
      return (fValue << s | fValue >>> 32 - s) + b;
   }

   /**
    * Decodes the 64 bytes at offset as 16 little-endian words and runs four rounds of 16 steps,
    * with each step updating a, d, c and b in turn. The results are added into state rather than
    * replacing it.
    */
   private void processBlock(byte[] block, int offset) {
      int a = this.state[0];
      int b = this.state[1];
      int c = this.state[2];
      int d = this.state[3];
      int[] x = new int[16];
      int i = 0;

      for(int j = offset; j < offset + 64; j += 4) {
         x[i] = block[j] & 255 | (block[j + 1] & 255) << 8 | (block[j + 2] & 255) << 16 | (block[j + 3] & 255) << 24;
         ++i;
      }

      a = roundF(a, b, c, d, x[0], 7, -680876936);
      d = roundF(d, a, b, c, x[1], 12, -389564586);
      c = roundF(c, d, a, b, x[2], 17, 606105819);
      b = roundF(b, c, d, a, x[3], 22, -1044525330);
      a = roundF(a, b, c, d, x[4], 7, -176418897);
      d = roundF(d, a, b, c, x[5], 12, 1200080426);
      c = roundF(c, d, a, b, x[6], 17, -1473231341);
      b = roundF(b, c, d, a, x[7], 22, -45705983);
      a = roundF(a, b, c, d, x[8], 7, 1770035416);
      d = roundF(d, a, b, c, x[9], 12, -1958414417);
      c = roundF(c, d, a, b, x[10], 17, -42063);
      b = roundF(b, c, d, a, x[11], 22, -1990404162);
      a = roundF(a, b, c, d, x[12], 7, 1804603682);
      d = roundF(d, a, b, c, x[13], 12, -40341101);
      c = roundF(c, d, a, b, x[14], 17, -1502002290);
      b = roundF(b, c, d, a, x[15], 22, 1236535329);
      a = roundG(a, b, c, d, x[1], 5, -165796510);
      d = roundG(d, a, b, c, x[6], 9, -1069501632);
      c = roundG(c, d, a, b, x[11], 14, 643717713);
      b = roundG(b, c, d, a, x[0], 20, -373897302);
      a = roundG(a, b, c, d, x[5], 5, -701558691);
      d = roundG(d, a, b, c, x[10], 9, 38016083);
      c = roundG(c, d, a, b, x[15], 14, -660478335);
      b = roundG(b, c, d, a, x[4], 20, -405537848);
      a = roundG(a, b, c, d, x[9], 5, 568446438);
      d = roundG(d, a, b, c, x[14], 9, -1019803690);
      c = roundG(c, d, a, b, x[3], 14, -187363961);
      b = roundG(b, c, d, a, x[8], 20, 1163531501);
      a = roundG(a, b, c, d, x[13], 5, -1444681467);
      d = roundG(d, a, b, c, x[2], 9, -51403784);
      c = roundG(c, d, a, b, x[7], 14, 1735328473);
      b = roundG(b, c, d, a, x[12], 20, -1926607734);
      a = roundH(a, b, c, d, x[5], 4, -378558);
      d = roundH(d, a, b, c, x[8], 11, -2022574463);
      c = roundH(c, d, a, b, x[11], 16, 1839030562);
      b = roundH(b, c, d, a, x[14], 23, -35309556);
      a = roundH(a, b, c, d, x[1], 4, -1530992060);
      d = roundH(d, a, b, c, x[4], 11, 1272893353);
      c = roundH(c, d, a, b, x[7], 16, -155497632);
      b = roundH(b, c, d, a, x[10], 23, -1094730640);
      a = roundH(a, b, c, d, x[13], 4, 681279174);
      d = roundH(d, a, b, c, x[0], 11, -358537222);
      c = roundH(c, d, a, b, x[3], 16, -722521979);
      b = roundH(b, c, d, a, x[6], 23, 76029189);
      a = roundH(a, b, c, d, x[9], 4, -640364487);
      d = roundH(d, a, b, c, x[12], 11, -421815835);
      c = roundH(c, d, a, b, x[15], 16, 530742520);
      b = roundH(b, c, d, a, x[2], 23, -995338651);
      a = roundI(a, b, c, d, x[0], 6, -198630844);
      d = roundI(d, a, b, c, x[7], 10, 1126891415);
      c = roundI(c, d, a, b, x[14], 15, -1416354905);
      b = roundI(b, c, d, a, x[5], 21, -57434055);
      a = roundI(a, b, c, d, x[12], 6, 1700485571);
      d = roundI(d, a, b, c, x[3], 10, -1894986606);
      c = roundI(c, d, a, b, x[10], 15, -1051523);
      b = roundI(b, c, d, a, x[1], 21, -2054922799);
      a = roundI(a, b, c, d, x[8], 6, 1873313359);
      d = roundI(d, a, b, c, x[15], 10, -30611744);
      c = roundI(c, d, a, b, x[6], 15, -1560198380);
      b = roundI(b, c, d, a, x[13], 21, 1309151649);
      a = roundI(a, b, c, d, x[4], 6, -145523070);
      d = roundI(d, a, b, c, x[11], 10, -1120210379);
      c = roundI(c, d, a, b, x[2], 15, 718787259);
      b = roundI(b, c, d, a, x[9], 21, -343485551);
      this.state[0] += a;
      this.state[1] += b;
      this.state[2] += c;
      this.state[3] += d;

      for(int k = 0; k < x.length; ++k) {
         x[k] = 0;
      }

   }

   /**
    * Hashes data as the final chunk and writes the digest into buf at replyOffset. replyLen is the
    * smaller of digestLength and the room left in buf; the read above already needs 16 bytes of
    * room, so it comes out as 16. reset then readies the engine for a new message.
    */
   public short process(byte[] data, int offset, int len, byte[] buf, int replyOffset) {
      // reads both ends of the output range so an invalid offset fails before any state changes
      int dontCare = buf[replyOffset] + buf[replyOffset + this.digestLength - 1];
      this.update(data, offset, len);
      int replyLen = buf.length > replyOffset ? buf.length - replyOffset : 0;
      if (this.digestLength < replyLen) {
         replyLen = this.digestLength;
      }

      byte[] digest = this.computeDigest();
      System.arraycopy(digest, 0, buf, replyOffset, replyLen);
      this.reset();
      return (short)replyLen;
   }

   /**
    * Restores the empty-message state: a zero bit count, the initial chaining words, algorithm 1,
    * length 16 and a zeroed buffer.
    */
   public void reset() {
      this.bitCount[0] = this.bitCount[1] = 0;
      this.state[0] = 1732584193;
      this.state[1] = -271733879;
      this.state[2] = -1732584194;
      this.state[3] = 271733878;
      this.algorithm = 1;
      this.digestLength = 16;

      for(int i = 0; i < 64; ++i) {
         this.buffer[i] = 0;
      }

   }

   public byte getAlgorithm() {
      return this.algorithm;
   }

   private static int roundH(int a, int b, int c, int d, int x, int s, int t) {
      int hValue = a + (b ^ c ^ d) + x + t;
      return (hValue << s | hValue >>> 32 - s) + b;
   }
}
