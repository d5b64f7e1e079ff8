import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 8-byte block cipher of the offline cache file (KeyedInputStream, KeyedOutputStream): DES
 * (16 rounds) in CBC mode, each block chained to the previous cipher block, starting from the
 * initial vector. The key is the pass phrase folded into 8 bytes.
 */
class BlockCipher
{
    private byte[] chain = new byte[8];
    private SecretKeySpec key;
    private Cipher encrypt, decrypt;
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
        for (int i = 0; i < phrase.length; i++)
            k[i % 8] ^= phrase[i];
        key = new SecretKeySpec(k, "DES");
        try
        {
            encrypt = Cipher.getInstance("DES/ECB/NoPadding");
            encrypt.init(Cipher.ENCRYPT_MODE, key);
            decrypt = Cipher.getInstance("DES/ECB/NoPadding");
            decrypt.init(Cipher.DECRYPT_MODE, key);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    void setInitVector(byte[] iv)
    {
        System.arraycopy(iv, 0, chain, 0, 8);
    }

    void setInitialVector(byte[] iv)
    {
        setInitVector(iv);
    }

    /** Encrypts the 8 bytes in place. */
    void encryptBlock(byte[] block)
    {
        for (int i = 0; i < 8; i++)
            block[i] ^= chain[i];
        try
        {
            encrypt.doFinal(block, 0, 8, block, 0);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e.toString());
        }
        System.arraycopy(block, 0, chain, 0, 8);
    }

    /** Decrypts the 8 bytes in place. */
    void decryptBlock(byte[] block)
    {
        byte[] c = (byte[])block.clone();
        try
        {
            decrypt.doFinal(block, 0, 8, block, 0);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e.toString());
        }
        for (int i = 0; i < 8; i++)
            block[i] ^= chain[i];
        chain = c;
    }

    void destroyKey()
    {
        key = null;
        encrypt = decrypt = null;
        chain = new byte[8];
    }
}
