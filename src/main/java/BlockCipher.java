import com.sun.portal.kssl.DesCipher;

import unnamed.SecretKeyImpl;

/**
 * The 8-byte block cipher of the offline cache file (KeyedInputStream, KeyedOutputStream): DES
 * (16 rounds) in CBC mode by DesCipher, each block chained to the previous cipher block, starting
 * from the initial vector. The key is the pass phrase folded into 8 bytes.
 */
class BlockCipher
{
    private byte[] chain = new byte[8];
    private SecretKeyImpl key;
    private DesCipher encrypt, decrypt;
    private int rounds = 16;

    void initialize(int rounds)
    {
        setRounds(rounds);
    }

    /** DES has 16 rounds; the count is kept for the callers' sake. */
    void setRounds(int rounds)
    {
        this.rounds = rounds;
    }

    void setKey(byte[] phrase)
    {
        byte[] k = new byte[8];
        // Each phrase byte is XORed into slot i mod 8. With a 10-byte phrase, bytes 8 and 9 fold
        // into slots 0 and 1.
        for (int i = 0; i < phrase.length; i++)
            k[i % 8] ^= phrase[i];
        key = new SecretKeyImpl((byte)4, (short)64);
        key.setKey(k, (short)0);
        // Both ciphers are built lazily, so dropping them makes the next block call use the new
        // key.
        encrypt = decrypt = null;
    }

    void setInitVector(byte[] iv)
    {
        // Only the first 8 bytes of iv are used; a shorter array makes arraycopy throw.
        System.arraycopy(iv, 0, chain, 0, 8);
        // Dropping the ciphers restarts chaining from this vector on the next block.
        encrypt = decrypt = null;
    }

    void setInitialVector(byte[] iv)
    {
        setInitVector(iv);
    }

    /** Encrypts the 8 bytes in place. */
    void encryptBlock(byte[] block)
    {
        // The key must be set before the first block, because the cipher is built from key and
        // chain here.
        if (encrypt == null)
        {
            encrypt = new DesCipher();
            encrypt.init(key, (byte)1, chain, 0, 8);
        }
        encrypt.update(block, 0, 8, block, 0);
    }

    /** Decrypts the 8 bytes in place. */
    void decryptBlock(byte[] block)
    {
        if (decrypt == null)
        {
            decrypt = new DesCipher();
            decrypt.init(key, (byte)2, chain, 0, 8);
        }
        decrypt.update(block, 0, 8, block, 0);
    }

    void destroyKey()
    {
        // After this, setKey must run again before any block call.
        key.clear();
        key = null;
        encrypt = decrypt = null;
        chain = new byte[8];
    }
}
