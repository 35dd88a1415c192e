/*
 * Binary range decoder over a block read up front. init loads the block, decodeBit decodes one bit
 * against an adaptive 11-bit probability, and the bit-tree and direct-bit methods build values
 * from it. range and code are shared state that normalize refills one byte at a time.
 */
package FenvoZa;

import java.io.DataInputStream;
import java.io.IOException;

public final class RangeDecoder extends ShortArrays {

    private final byte[] buffer;

    private int bufferPos = 0;

    private int limit = 0;

    private int range = 0;

    private int code = 0;

    public RangeDecoder(int size) {
        // init consumes five header bytes, so only size - 5 are buffered, and its limit must not
        // exceed size.
        buffer = new byte[size - 5];
    }

    public void init(DataInputStream in, int limit) throws IOException {
        if (limit < 5 || (in.readUnsignedByte() != 0)) {
            throw new CorruptDataException();
        }
        code = in.readInt();
        range = 0xFFFFFFFF;
        bufferPos = 0;
        this.limit = limit - 5;
        in.readFully(buffer, 0, this.limit);
    }

    public boolean hasData() {
        return bufferPos <= limit;
    }

    public boolean isFinished() {
        return (bufferPos == limit) && (code == 0);
    }

    public void normalize() throws IOException {
        // Refills only when the top byte of range is zero; reading past the buffer becomes
        // CorruptDataException.
        if ((range & (-0x1000000)) == 0) {
            try {
                code = (code << 8) | (buffer[bufferPos++] & 0xFF);
                range <<= 8;
            } catch (ArrayIndexOutOfBoundsException ex) {
                throw new CorruptDataException();
            }
        }
    }

    public int decodeBit(short[] prob, int ptrIndex) throws IOException {
        normalize();
        short p = prob[ptrIndex];
        int bound = (range >>> 11) * p;
        if ((code ^ 0x80000000) < (bound ^ 0x80000000)) {
            range = bound;
            // With p 1024, bit 0 raises it to 1056 and bit 1 lowers it to 992, pulling toward the
            // observed bit.
            prob[ptrIndex] = (short) (p + ((2048 - p) >>> 5));
            return 0;
        } else {
            range -= bound;
            code -= bound;
            prob[ptrIndex] = (short) (p - ((p) >>> 5));
            return 1;
        }
    }

    public int bitTreeDecode(short[] probs) throws IOException {
        int offset = 1;
        do {
            offset = (offset << 1) | decodeBit(probs, offset);
        } while (offset < probs.length);
        // probs.length must be a power of two; with 8 entries three bits are read, most
        // significant first, and the result is 0..7.
        return offset - probs.length;
    }

    public int bitTreeReverseDecode(short[] probs) throws IOException {
        int offset = 1;
        int res = 0;
        int i = 0;
        do {
            int bit = decodeBit(probs, offset);
            offset = offset << 1 | bit;
            res |= bit << (i++);
        } while (offset < probs.length);
        return res;
    }

    public int decodeDirectBits(int count) throws IOException {
        int res = 0;
        do {
            normalize();
            range >>>= 1;
            // t is 1 when code is below range, giving bit 0; otherwise range is subtracted and the
            // bit is 1. count must be positive.
            int t = (code - range) >>> 31;
            code -= range & (t - 1);
            res = (res << 1) | (1 - t);
        } while (--count != 0);
        return res;
    }

}
