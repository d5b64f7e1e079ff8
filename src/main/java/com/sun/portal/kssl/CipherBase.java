package com.sun.portal.kssl;

import unnamed.CryptoException;
import unnamed.KeyInfo;

/**
 * Base class for ciphers: bound to a key and a mode by init, then fed data.
 */
public abstract class CipherBase {

    /**
     * Returns a number that identifies the cipher.
     */
    public abstract byte getAlgorithmId();

    /**
     * Binds the key and the mode (1 encrypt, 2 decrypt) and loads the initial vector.
     */
    public abstract void init(KeyInfo k, byte mode, byte ivrg[], int ivoff, int l)
        throws CryptoException;

    /**
     * Processes the given data and returns the number of output bytes written.
     */
    public abstract int update(byte[] pa, int pa_o, int pa_l, byte[] co, int co_o)
        throws CryptoException;

    /**
     * Processes the last data and returns the number of output bytes written.
     */
    public abstract int doFinal(byte[] pa, int pa_o, int pa_l, byte[] co, int co_o)
        throws CryptoException;
}
