package FenvoZa;

/**
 * A hash fed in blocks: process() hashes and copies a block on, update() hashes the final one.
 */
class Digest extends HashAlgorithm {

    void process(byte[] in, int offset, int length, byte[] out, int outOffset) {
        update(in, offset, length, false);
        if (out != null) {
            System.arraycopy(in, offset, out, outOffset, length);
        }
    }

    void update(byte[] in, int offset, int length) {
        update(in, offset, length, true);
    }
}
