package com.sun.portal.kssl;

import unnamed.CryptoException;
import unnamed.KeyInfo;

/**
 * Base class for block ciphers run in cipher block chaining mode.
 */
public class BlockCipherMode extends CipherBase {

    protected byte mode;

    protected byte[] stashBlock;
    protected byte[] feedback, buffer;
    protected int bufferPos;

    protected int blockSize;
    protected boolean stashed = false;

    protected BlockCipherMode() {
        stashBlock = new byte[blockSize];
    }

	/**
	 * Processes the given data; same as doFinal.
     *
     * @param pa A byte array containing the input data.
     * @param pa_o The offset of the input data.
     * @param pa_l The number of input bytes.
     * @param co A byte array to hold the output.
     * @param co_o The offset in the output array.
     * @return  The number of output bytes written.
	 */
    public int update(byte[] pa,int pa_o,int pa_l,byte[] co,int co_o)
        throws CryptoException {
    	return doFinal( pa, pa_o, pa_l, co, co_o);
    }
	
    /**
     * Runs whole blocks through the cipher in CBC and keeps a partial block in buffer for the next
     * call. It returns the bytes written, always a multiple of blockSize. With blockSize 8,
     * bufferPos 3 and length 20, it writes 16 bytes and leaves 7 in buffer.
     */
    protected int processBlocks(byte b[], int off_in, int length, byte out[],
            int off_out) {
        int totoffset = 0;
        int blocks_rem;
        // Decrypt: buffer gathers ciphertext, and feedback holds the previous ciphertext block,
        // which is the initial vector at first.
        if (mode == 2) {
            while (length >=
                    (blocks_rem = blockSize - bufferPos)) {
                for (int j = 0; j < blocks_rem; j++)
                    buffer[bufferPos++] = b[off_in++];

                // Decrypts into out, not in place, because the ciphertext in buffer is needed next
                // as feedback.
                processBlock(buffer, 0, out, off_out);
                for (int j = 0; j < blockSize; j++)
                    out[off_out++] ^= feedback[j];

                for (int j = 0; j < blockSize; j++)
                    feedback[j] = buffer[j];

                length -= blocks_rem;
                totoffset += blockSize;
                bufferPos = 0;
            }
            for (int j = 0; j < length; j++)
                buffer[bufferPos++] = b[off_in++];

        } else {
            // Encrypt: buffer holds the previous ciphertext block, so the plaintext is XORed
            // straight into it and then enciphered in place.
            while (length >=
                    (blocks_rem = blockSize -
                        bufferPos)) {
                for (int j = 0; j < blocks_rem; j++)
                    buffer[bufferPos++] ^= b[off_in++];

                // processBlock must allow in and out to be the same array here.
                processBlock(buffer, 0, buffer, 0);
                System.arraycopy(buffer, 0, out, off_out,
                        blockSize);
                length -= blocks_rem;
                off_out += blockSize;
                totoffset += blockSize;
                bufferPos = 0;
            }
            for (int j = 0; j < length; j++)
                buffer[bufferPos++] ^= b[off_in++];

        }
        return totoffset;
    }

	/**
	 * Allocates the block buffers, loads the initial vector and binds the key.
     * @param k the key to bind.
     * @param mode 2 to decrypt, otherwise encrypt.
     * @param ivrg the initial vector; its first blockSize bytes are used.
     * @param ivoff not used.
     * @param l not used.
     * @throws CryptoException
     *    if setKey rejects the key or the mode.
	 */
    public void init(KeyInfo k, byte mode, byte ivrg[], int ivoff, int l)
        throws CryptoException {
        // Decrypt loads the initial vector into feedback; encrypt loads it into buffer, which the
        // first plaintext block is XORed into. ivrg must hold at least blockSize bytes from index
        // 0. The key is bound last, so the buffers are already set when setKey throws.
        feedback = new byte[blockSize];
        buffer = new byte[blockSize];
        stashBlock = new byte[blockSize];
        if (mode == 2) {
            System.arraycopy(ivrg, 0, feedback, 0, blockSize);
            bufferPos = 0;
        } else {
            System.arraycopy(ivrg, 0, buffer, 0, blockSize);
            bufferPos = 0;
        }
        setKey(k, mode);
    }

    public byte getAlgorithmId() {
        return 1;
    }

    protected void processBlock(byte[] in, int inOff, byte[] out, int outOff) { }
    
	/**
	 * Processes the given data. In mode 2 a stashed block, if any, is processed first
	 * and the given data is written after it.
     *
     * @param pa The input byte array; may be null in mode 2.
     * @param pa_o The offset of the input data.
     * @param pa_l The number of input bytes.
     * @param ciphertext_out A byte array to hold the output.
     * @param co_o The offset in the output array.
     * @return The number of output bytes written.
	 */
    public int doFinal(byte[] pa, int pa_o, int pa_l, byte[] ciphertext_out, int co_o) {
        if (mode == 2) {
            if (pa == null &&
                    !stashed)
                return 0;
            int decipher_len = 0;
            // The stashed block's output goes at co_o, and the output for the given data always
            // starts blockSize bytes after it.
            if (stashed) {
            int a = processBlocks(stashBlock, 0, blockSize,
            ciphertext_out, co_o);
                decipher_len += a;
                if (pa !=
                        null)
                {
                 a = processBlocks(pa, pa_o, pa_l,
                 ciphertext_out, (co_o + blockSize));

                decipher_len += a;
                }
            } else {
                decipher_len = processBlocks(pa, pa_o, pa_l,
                        ciphertext_out, co_o);
            }
            // A stash is used by one call only.
            stashed = false;
            return decipher_len;
        } else {
            return processBlocks(pa, pa_o, pa_l, ciphertext_out,
                    co_o);
        }
    }

	/**
	 * Binds a key; subclasses override this.
     *
     * @param k the key to bind.
     * @param mode the cipher mode.
     * @throws CryptoException
     *    always, with reason 1.
	 */
    public void setKey(KeyInfo k, byte mode) throws CryptoException {
        throw new CryptoException((short)1); // not supported here
    }
}
