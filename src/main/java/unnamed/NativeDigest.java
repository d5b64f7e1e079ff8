/*
 * Digest engine whose hashing is done by two native methods. The Java side owns the working arrays
 * (state, count, workBuffer, buffer) and passes them into every native call, so the whole running
 * state lives in these fields. update adds data, process passes the final chunk and writes a
 * 16-byte result, and reset zeroes every array. clone copies all four arrays, so the copy
 * continues from the same point.
 */
package unnamed;

final class NativeDigest extends CipherEngine {
   private int[] count = new int[1];
   private byte digestLength;
   private byte[] buffer = new byte[16];
   private int[] state;
   private byte algorithm;
   private int[] workBuffer = new int[16];

   public void update(byte[] data, int offset, int len) {
      if (len != 0) {
         // reads the input bounds so bad arguments fail before the native call
         int dontCare = data[offset] + data[len - 1] + data[offset + len - 1];
         nativeUpdate(data, offset, len, this.state, this.count, this.workBuffer, this.buffer);
      }
   }

   public byte getAlgorithm() {
      return this.algorithm;
   }

   /**
    * Always reports 16 bytes written and needs 16 bytes of room from replyOffset, whatever
    * digestLength holds. The state arrays are not cleared here; only reset clears them.
    */
   public short process(byte[] data, int offset, int len, byte[] buf, int replyOffset) {
      // reads the input and output bounds so bad arguments fail before the native call
      int dontCare = buf[replyOffset] + buf[replyOffset + 15];
      if (len != 0) {
         dontCare = data[offset] + data[len - 1] + data[offset + len - 1];
      }

      nativeFinal(data, offset, len, buf, replyOffset, this.state, this.count, this.workBuffer, this.buffer);
      return 16;
   }

   /**
    * Allocates the 16-word state before reset, which zeroes it. algorithm is fixed at 3 and the
    * digest length at 16.
    */
   NativeDigest() {
      this.state = new int[16];
      this.algorithm = 3;
      this.digestLength = 16;
      this.reset();
   }

   private static native void nativeUpdate(byte[] data, int offset, int len, int[] state, int[] count, int[] workBuffer, byte[] buffer);

   public void reset() {
      this.count[0] = 0;

      for(int i = 0; i < 16; ++i) {
         this.buffer[i] = 0;
         this.workBuffer[i] = 0;
         this.state[i] = 0;
      }

   }

   private static native void nativeFinal(byte[] data, int offset, int len, byte[] out, int outOffset, int[] state, int[] count, int[] workBuffer, byte[] buffer);

   public Object clone() {
      NativeDigest cloneRef = new NativeDigest();
      System.arraycopy(this.state, 0, cloneRef.state, 0, 16);
      System.arraycopy(this.count, 0, cloneRef.count, 0, 1);
      System.arraycopy(this.workBuffer, 0, cloneRef.workBuffer, 0, 16);
      System.arraycopy(this.buffer, 0, cloneRef.buffer, 0, 16);
      cloneRef.algorithm = this.algorithm;
      cloneRef.digestLength = this.digestLength;
      return cloneRef;
   }

   public byte getLength() {
      return this.digestLength;
   }
}
