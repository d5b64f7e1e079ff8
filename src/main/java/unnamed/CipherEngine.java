package unnamed;

/**
 * Base class for digest engines: data is fed by update, and process hashes the last chunk and
 * writes the digest.
 */
public abstract class CipherEngine {
   public abstract void update(byte[] data, int offset, int len);

   public abstract short process(byte[] data, int offset, int len, byte[] buf, int replyOffset);

   public abstract void reset();

   public abstract byte getAlgorithm();

   public abstract byte getLength();

   /**
    * Abstract here so that callers can copy an engine without knowing its class.
    */
   public abstract Object clone();
}
