/*
 * DES block cipher that plugs into the chaining of BlockCipherMode by supplying setKey and
 * processBlock. setKey checks the key type and mode, expands the 8 key bytes into 32 subkey words
 * (two per round), and reverses their round order for mode 2. processBlock reads two little-endian
 * words, permutes the bits, runs 16 Feistel rounds through table lookups and undoes the
 * permutation. The static initializer fills both lookup tables from packed strings when the class
 * loads. setKey, reached through init, must run before any block is processed, since until then
 * every subkey is zero.
 */
package com.sun.portal.kssl;

import unnamed.CryptoException;
import unnamed.KeyInfo;
import unnamed.SecretKeyImpl;

/**
 * DES block cipher.
 */
public final class DesCipher extends BlockCipherMode {

    /**
     * The algorithm id number that this class provides.
     * @see #getAlgorithmId
     */
    private byte algorithmId;

    private KeyInfo key = null;
    private int[] subKeys;

    // public constructor
    public DesCipher() {
        // Holds 32 words, two for each of the 16 rounds, written only by setKey.
        subKeys = new int[subKeyCount];
        // getAlgorithmId returns the literal 4 and does not read this field.
        algorithmId = 4; // DES
        // Sets the inherited block size so that init allocates 8-byte feedback, buffer and stash
        // arrays.
        super.blockSize = blockLength;
    }

    /**
     * Runs the DES rounds on one 8-byte block with the current subkeys.
     *
     * @param in A byte array containing the input block at the given offset.
     * @param inOff The offset of the input block.
     * @param out A byte array to hold the resulting block starting at the given offset.
     * @param outOff The offset of the output block.
     */
    protected void processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        // Packs bytes 0 to 3 little-endian; for example, bytes 01 02 03 04 give l = 0x04030201.
        int l =
            ((in[inOff++] & 0xff) <<  0)
            | ((in[inOff++] & 0xff) <<  8)
            | ((in[inOff++] & 0xff) << 16)
            | ((in[inOff++] & 0xff) << 24);
        int r =
            ((in[inOff++] & 0xff) <<  0)
            | ((in[inOff++] & 0xff) <<  8)
            | ((in[inOff++] & 0xff) << 16)
            | ((in[inOff++] & 0xff) << 24);
        int t;

        // Each group of three lines exchanges masked bit groups between l and r: t marks where the
        // shifted r and l differ, and XORing t into one word and the shifted t into the other
        // swaps those bits. The five groups are undone in reverse order after the rounds.
        t = ((r >>>  4) ^ l) & 0x0f0f0f0f;
        l ^= t;
        r ^= t <<  4;
        t = ((l >>> 16) ^ r) & 0x0000ffff;
        r ^= t;
        l ^= t << 16;
        t = ((r >>>  2) ^ l) & 0x33333333;
        l ^= t;
        r ^= t <<  2;
        t = ((l >>>  8) ^ r) & 0x00ff00ff;
        r ^= t;
        l ^= t <<  8;
        t = ((r >>>  1) ^ l) & 0x55555555;
        l ^= t;
        r ^= t <<  1;

        // Rotates each half left by one bit; the right rotations after the loop reverse this.
        r = (r << 1) | (r >>> 31);
        l = (l << 1) | (l >>> 31);

        int li = r;
        int ri = l;

        // Each pass uses four subkeys and runs two Feistel rounds, so 32 subkeys give 8 passes and
        // 16 rounds; round is advanced inside the body.
        for(int round = 0; round < subKeyCount;) {
            final int rii = ri ^ subKeys[round++];
            final int rio = ri ^ subKeys[round++];
            // Rotates rio right by 4, which matches the left rotation by 4 that setKey applies to
            // every second subkey.
            final int fi = (rio >>>  4) | (rio << 28);
            // Eight lookups, each a 6-bit slice plus an offset choosing one of the eight 64-entry
            // sections of roundSboxes; their OR is XORed into the left half.
            li ^=
                        roundSboxes[0x040 | ((fi >>>  0) & 0x3f)]
                | roundSboxes[0x0c0 | ((fi >>>  8) & 0x3f)]
                | roundSboxes[0x140 | ((fi >>> 16) & 0x3f)]
                | roundSboxes[0x1c0 | ((fi >>> 24) & 0x3f)]
                | roundSboxes[0x000 | ((rii >>>  0) & 0x3f)]
                | roundSboxes[0x080 | ((rii >>>  8) & 0x3f)]
                | roundSboxes[0x100 | ((rii >>> 16) & 0x3f)]
                | roundSboxes[0x180 | ((rii >>> 24) & 0x3f)];

            final int lii = li ^ subKeys[round++];
            final int lio = li ^ subKeys[round++];
            final int fv = (lio >>>  4) | (lio << 28);
            ri ^=
                        roundSboxes[0x040 | ((fv >>>  0) & 0x3f)]
                | roundSboxes[0x0c0 | ((fv >>>  8) & 0x3f)]
                | roundSboxes[0x140 | ((fv >>> 16) & 0x3f)]
                | roundSboxes[0x1c0 | ((fv >>> 24) & 0x3f)]
                | roundSboxes[0x000 | ((lii >>>  0) & 0x3f)]
                | roundSboxes[0x080 | ((lii >>>  8) & 0x3f)]
                | roundSboxes[0x100 | ((lii >>> 16) & 0x3f)]
                | roundSboxes[0x180 | ((lii >>> 24) & 0x3f)];
        }

        // Taking ri into r and li into l leaves the halves exchanged relative to the start while
        // undoing the one-bit rotation.
        r = (ri >>> 1) | (ri << 31);
        l = (li >>> 1) | (li << 31);

        t = ((r >>>  1) ^ l) & 0x55555555;
        l ^= t;
        r ^= t <<  1;
        t = ((l >>>  8) ^ r) & 0x00ff00ff;
        r ^= t;
        l ^= t <<  8;
        t = ((r >>>  2) ^ l) & 0x33333333;
        l ^= t;
        r ^= t <<  2;
        t = ((l >>> 16) ^ r) & 0x0000ffff;
        r ^= t;
        l ^= t << 16;
        t = ((r >>>  4) ^ l) & 0x0f0f0f0f;
        l ^= t;
        r ^= t << 4;

        // Writes l and then r little-endian, mirroring the read at the top.
        out[outOff++] = (byte)l;
        out[outOff++] = (byte)(l >> 8);
        out[outOff++] = (byte)(l >> 16);
        out[outOff++] = (byte)(l >> 24);

        out[outOff++] = (byte)r;
        out[outOff++] = (byte)(r >> 8);
        out[outOff++] = (byte)(r >> 16);
        out[outOff++] = (byte)(r >> 24);
    }

    private static final int blockLength = 8;
    /**
     * Two subkeys per round for 16 rounds.
     */
    private static final int subKeyCount = 32;
    private static final int roundCount = 16;

    /**
     * Returns a number that identifies this cipher.
     *
     * @return 4, the algorithmId number for DES.
     */
    public byte getAlgorithmId() {
        return 4;
    }

    /**
     * Builds the subkeys from the given key.
     *
     * @param k the key; its type must be 4 and its value 8 bytes long.
     * @param mode must be 1 or 2; with 2 the subkeys are used in reverse order.
     * @throws CryptoException
     *    with reason 2 if the key type, the mode or the key length is wrong.
     */
    public void setKey(KeyInfo k, byte mode) throws CryptoException {
        // Rejects the key before any field changes, so a failed call keeps the previous mode and
        // subkeys.
        if (k.getKeyType() != 4
                || (mode != 1
                  && mode != 2))
            throw new CryptoException((short)2);
        // Stored in the base class, so that mode 2 selects the decrypt chaining in processBlocks
        // and doFinal.
        super.mode = mode;

        key = k;

        // Rounds the bit size up to bytes: 64 bits gives 8 bytes, while 56 bits gives 7 bytes and
        // fails the length check below.
        byte[] keyBytes = new byte[(key.getKeySize() + 7) >>> 3];
        ((SecretKeyImpl) key).copyKeyBytes(keyBytes, (short)0);

        if(keyBytes == null)
            throw new CryptoException((short)2);
        if(keyBytes.length != blockLength)
            throw new CryptoException((short)2);

        int keyOff = 0;
        int l =
            ((keyBytes[keyOff++] & 0xff) <<  0)
            | ((keyBytes[keyOff++] & 0xff) <<  8)
            | ((keyBytes[keyOff++] & 0xff) << 16)
            | ((keyBytes[keyOff++] & 0xff) << 24);
        int r =
            ((keyBytes[keyOff++] & 0xff) <<  0)
            | ((keyBytes[keyOff++] & 0xff) <<  8)
            | ((keyBytes[keyOff++] & 0xff) << 16)
            | ((keyBytes[keyOff++] & 0xff) << 24);
        int t;

        // The same swap technique permutes the key bits; the 0xcccc0000 steps move bits within one
        // word.
        t = ((r >>>  4) ^ l) & 0x0f0f0f0f;
        l ^= t;
        r ^= t <<  4;
        t = ((l << 18) ^ l) & 0xcccc0000;
        l ^= t ^ (t >>> 18);
        t = ((r << 18) ^ r) & 0xcccc0000;
        r ^= t ^ (t >>> 18);
        t = ((r >>>  1) ^ l) & 0x55555555;
        l ^= t;
        r ^= t <<  1;
        t = ((l >>>  8) ^ r) & 0x00ff00ff;
        r ^= t;
        l ^= t <<  8;
        t = ((r >>>  1) ^ l) & 0x55555555;
        l ^= t;
        r ^= t <<  1;

        // Swaps bytes 0 and 2 of r, drops its top byte and moves the top 4 bits of l into bits 24
        // to 27, so that both halves hold 28 bits.
        r = (r & 0x000000ff) << 16 | (r & 0x0000ff00) | ((r & 0x00ff0000) >>> 16)
                | ((l & 0xf0000000) >>> 4);

        l &= 0x0fffffff;

        int subKey_count = 0;
        for(int round = 0; round < roundCount; round++) {
            // A set bit at position round selects a rotation by 2. Rounds 0, 1, 8 and 15 rotate by
            // 1 and the other twelve by 2, 28 positions in all, so each half makes one full turn.
            int s = 0x7efc;
            if(((s >> round) & 1) == 1) {
                // Rotates a 28-bit value right by 2, then masks it back to 28 bits.
                l = ((l >>> 2) | ((l << 26)))
                        & 0x0fffffff;
                r = ((r >>> 2) | ((r << 26)))
                        & 0x0fffffff;
            }
            else {
                l = ((l >>> 1) | ((l << 27)))
                        & 0x0fffffff;
                r = ((r >>> 1) | ((r << 27)))
                        & 0x0fffffff;
            }
            // t gathers bit slices of l through sections 0 to 3 of keySboxes, and u gathers slices
            // of r through sections 4 to 7.
            t = keySboxes[0x000 | (l & 0x3f)]
                   | keySboxes[0x040 | ((l >>> 6) & 0x03) | ((l >>> 7) & 0x3c)]
                   | keySboxes[0x080 | ((l >>> 13) & 0x0f) | ((l >>> 14) & 0x30)]
                   | keySboxes[0x0c0 | ((l >>> 20) & 0x01) | ((l >>> 21) & 0x06) | ((l >>> 22) & 0x38)];
            int u = keySboxes[0x100 | (r & 0x3f)]
                   | keySboxes[0x140 | ((r >>> 7) & 0x03) | ((r >>> 8) & 0x3c)]
                   | keySboxes[0x180 | ((r >>> 15) & 0x3f)]
                   | keySboxes[0x1c0 | ((r >>> 21) & 0x0f) | ((r >>> 22) & 0x30)];

            // The first word of a pair takes the low halves of u and t; the second takes their
            // high halves, rotated left by 4.
            subKeys[subKey_count++] = (u << 16) | (t & 0xffff);
            t = (t >>> 16) | (u & 0xffff0000);
            subKeys[subKey_count++] = (t << 4) | (t >>> 28);
        }

        if(super.mode == 2)
            for(int i = 0; i < roundCount; i++) {
                // Pair k swaps with pair 15 - k, and the order within each pair is kept: i = 0
                // gives 30, i = 1 gives 31, and i = 15 gives 17. Stopping at 16 does each swap
                // once.
                int t2 = 30 - i + 2 * (i % 2);
                t = subKeys[i];
                subKeys[i] = subKeys[t2];
                subKeys[t2] = t;
            }
    }

    /**
     * Each table has 512 entries in eight 64-entry sections, matching the offsets 0x000 to 0x1c0
     * used in the lookups.
     */
    private static final int[] keySboxes = new int[256 * 2];
    private static final int[] roundSboxes = new int[256 * 2];

    static {
        // key schedule tables
        String str = "D]PKESYM`UBJ\\@RXA`I[T`HC`LZQ\\PB]TL`[C`JQ@Y`HSXDUIZRAM`EK";
        int b = 0;
        int p = 0;
        // Each kept character, minus 0x40, names an output bit. For input bit b of the current
        // section, every index v with that bit set gains this output bit. After six characters, p
        // moves to the next section.
        for(int i = 0; i < str.length(); i++) {
            int ch = str.charAt(i);
            ch -= 0x40;
            if(ch == 0x20)
                continue;
            int bit = 1 << (b++);
            for(int v = 0; v < 64; v++)
                if((bit & v) != 0)
                    keySboxes[p|v] |= 1 << ch;
            if(b == 6) {
                b = 0;
                p += 0x40;
            }
        }

        // round tables
        String str2 = "g3H821:80:H03BA0@N1290BAA88::3112aIH8:8282@0@AH0:1W3A8P810@22;22A18^@9H9@129:<8@822`?:@0@8PH2H81A19:G1@03403A0B1;:0@1g192:@919AA0A109:W21492H@0051919811:215011139883942N8::3112A2:31981jM118::A101@I88:1aN0<@030128:X;811`920:;H0310D1033@W980:8A4@804A3803o1A2021B2:@1AH023GA:8:@81@@12092B:098042P@:0:A0HA9>1;289:@1804:40Ph=1:H0I0HP0408024bC9P8@I808A;@0@0PnH0::8:19J@818:@iF0398:8A9H0<13@001@11<8;@82B01P0a2989B:0AY0912889bD0A1@B1A0A0AB033O91182440A9P8@I80n@1I03@1J828212A`A8:12B1@19A9@9@8^B:0@H00<82AB030bB840821Q:8310A302102::A1::20A1;8";
        // q counts 3-bit digits, two per character. Digit q comes from character q >> 1, using the
        // low three bits when q is even and the next three when q is odd.
        int q = 0;
        for(int bi = 0; bi < 32; bi++) {
            p = -1;
            b = 1 << bi;
            for(int i = 0; i < 32; i++) {
                int bc = (str2.charAt(q >> 1) - '0') >> ((q & 1) * 3) & 7;
                q++;
                // Starting from p = -1, a digit below 5 steps p by digit + 1 and sets bit bi
                // there. A 5 or 6 reads one more digit for a longer step. A 7 only moves p, and
                // i-- keeps such moves out of the 32 set entries counted for each bit.
                if(bc < 5)
                    roundSboxes[p += bc + 1] |= b;
                else {
                    final int bx = (str2.charAt(q >> 1) - '0') >> ((q & 1) * 3) & 7;
                    q++;
                    if(bc == 5)
                        roundSboxes[p += bx + 6] |= b;
                    else if(bc == 6)
                        roundSboxes[p += (bx << 6) + 1] |= b;
                    else {
                        p += bx << 6;
                        i--;
                    }
                }
            }
        }
    }
}
