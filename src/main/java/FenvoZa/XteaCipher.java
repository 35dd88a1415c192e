/*
 * Encrypts and decrypts one 8-byte block in place with a key held as four ints, which loadKey must
 * fill first. Both directions read two big-endian words, run the given rounds, and write them
 * back.
 */
package FenvoZa;

/**
 * TEA block routines on 64-bit big-endian blocks with a 128-bit key.
 */
public class XteaCipher extends BaseCipher {
    private static int readBigEndianInt(byte[] b, int idx) {
        // The masks undo sign extension: byte 0xFF widens to -1, and the mask keeps only
        // 0x000000FF.
        return ((b[idx]     << 24) & 0xFF000000)
             | ((b[idx + 1] << 16) & 0x00FF0000)
             | ((b[idx + 2] <<  8) & 0x0000FF00)
             | ((b[idx + 3])       & 0x000000FF);
    }

    private static void writeBigEndianInt(int val, byte[] b, int idx) {
        b[idx++] = (byte) (val >>> 24);
        b[idx++] = (byte) (val >>> 16);
        b[idx++] = (byte) (val >>>  8);
        b[idx]	 = (byte)  val;
    }

    static void loadKey(byte[] k, int[] sessionKey) {
        for (int i = 0; i < 4; i++){
            // k needs at least 16 bytes and sessionKey four slots; for example, key bytes 4 to 7
            // become sessionKey[1].
            sessionKey[i] = readBigEndianInt(k, i * 4);
         }
    }

    static void encipher(byte[] in, int[] sessionKey, int num_rounds) {
        int sum = 0x00000000;
        final int delta = 0x9e3779b9;
        int v0 = readBigEndianInt(in, 0);
        int v1 = readBigEndianInt(in, 4);

        for (int n = 0; n < num_rounds; n++){
            sum += delta;
            v0 += ((v1 << 4) + sessionKey[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + sessionKey[1]);
            // Uses the v0 just updated, so decipher must undo v1 before v0.
            v1 += ((v0 << 4) + sessionKey[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + sessionKey[3]);
        }

        writeBigEndianInt(v0, in, 0);
        writeBigEndianInt(v1, in, 4);
    }

    static void decipher(byte[] in, int[] sessionKey, int num_rounds) {
        final int delta = 0x9e3779b9;
        // 0xc6ef3720 equals delta times 32 wrapped to 32 bits, so both branches start from the sum
        // encipher ends with.
        int sum = (num_rounds == 32) ? (0xc6ef3720) : (delta * num_rounds);
        int v0 = readBigEndianInt(in, 0);
        int v1 = readBigEndianInt(in, 4);

        for (int n = 0; n < num_rounds; n++){
            v1 -= ((v0 << 4) + sessionKey[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + sessionKey[3]);
            v0 -= ((v1 << 4) + sessionKey[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + sessionKey[1]);
            sum -= delta;
        }

        writeBigEndianInt(v0, in, 0);
        writeBigEndianInt(v1, in, 4);
    }
}
