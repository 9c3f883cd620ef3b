/*
 * Implements RC4 with one change: an output byte of zero is replaced by the input byte. The
 * constructor runs the key schedule once into KeyState. Initialize copies it into State and resets
 * X and Y, and must be called before Update, which reads State. Update XORs the message with the
 * keystream into cipher, which must be at least as long as the message, and saves X and Y so a
 * later Update continues the same stream. Finalize drops State, so Update fails until Initialize
 * is called again. A fresh Initialize restarts the stream, which lets one keyed instance encrypt
 * several messages from the start.
 */
package com.galdalix.activation;

import java.io.Serializable;

/**
 * Implementation of RC4 algorithm.
 *
 */
public class RC4 implements Serializable
{

    /** Key state variable. */
    protected short []KeyState;

    /** State variable. */
    protected short []State;

    /** X variable. */
    protected int X;

    /** Y variable. */
    protected int Y;

    /**
     * RC4 Constructor.
     * @param pKey is the key.
     */
    public RC4(byte []pKey) {
        int iInd1 = 0;
        int iInd2 = 0;
        int ii = 0;
        short iTmp = 0;
        KeyState = new short[256];

        for (ii = 0; ii < KeyState.length; ii++) {
            KeyState[(int) ii] = (short) ii;
        }

        for (ii = 0; ii < KeyState.length; ii++) {
            // Key bytes are turned into 0 to 255 and reused cyclically, since iInd1 wraps at the
            // key length.
            short nTmpCh = (short) ((pKey[(int) iInd1] < 0) ? pKey[(int) iInd1] + 256
                    : (int) pKey[(int) iInd1]);
            iInd2 = (nTmpCh + KeyState[(int) ii] + iInd2) % KeyState.length;
            iTmp = KeyState[(int) ii];
            KeyState[(int) ii] = KeyState[(int) iInd2];
            KeyState[(int) iInd2] = iTmp ;
            iInd1 = (iInd1 + 1) % pKey.length;
        }

    }

    /** Resets the state from the key schedule. */
    public void Initialize() {
        X = 0;
        Y = 0;
        State = new short[KeyState.length];
        for (int ii = 0; ii < State.length; ii++) {
            State[(int) ii] = KeyState[(int) ii];
        }
    }

    /** Finalize. */
    public void Finalize() {
        State = null;
    }

    /**
     * @param message is the message to encode.
     * @param cipher is the message encoded.
     */
    public void Update(byte []message, byte []cipher) {
        byte ch = 0;
        short xNum = 0;
        short yNum = 0;
        short xorIndex = 0;
        int tmpInt = 0;
        int ii = 0;

        xNum = (short) X ;
        yNum = (short) Y;

        for (ii = 0; ii < message.length; ii++) {
            // This is the standard RC4 step: advance x, add State[x] to y, swap the two entries,
            // and take the byte at their sum mod 256.
            xNum = (short) ((xNum + 1) % State.length) ;
            yNum = (short) ((State[(int) xNum] + yNum) % State.length);

            short tmp02 = State[(int) xNum];
            State[(int) xNum] = State[(int) yNum];
            State[(int) yNum] = tmp02;

            xorIndex = (short) ((State[(int) xNum] + State[(int) yNum]) % State.length) ;

            ch = (byte) (message[(int) ii] ^ (byte) State[(int) xorIndex]);
            tmpInt = (ch < 0) ? ch + 256 : (int) ch;

            if (tmpInt > 256) {
                System.out.println("ouch");
            }
            // A zero result keeps the input byte.
            if (tmpInt == 0) {
                // For example, input 0x41 with keystream byte 0x41 gives 0, so the output stays
                // 0x41.
                cipher[(int) ii] = message[(int) ii];
            } else {
                cipher[(int) ii] = (byte) tmpInt;
            }
        }
        X = xNum;
        Y = yNum;
    }

}
