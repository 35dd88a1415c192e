/*
 * Holds the parts of an encoded field (tag bytes, flag bits and two value slots, so a slot other
 * than 0 or 1 throws) and turns tag numbers, text and integers into bytes.
 */
package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/** A BER-style field: tag octets, class/flag bits (0xC0 = private) and value slots. */
class PduField {

    private byte[] tag;
    private int flags;
    private byte[][] values = new byte[2][];

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setValue(byte[] value, int slot) {
        values[slot] = value;
    }

    /** Tag numbers from 31 use the long form: 0x1F, then base-128 digits. */
    public byte[] encodeTag(long number) {
        if (number < 31) {
            return new byte[] { (byte) number };
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1F);
        // Starts at the highest multiple of 7 not above the top set bit: 200 gives shift 7,
        // writing 0x81 then 0x48 after 0x1F.
        for (int shift = (63 - Long.numberOfLeadingZeros(number)) / 7 * 7; shift >= 0; shift -= 7) {
            out.write((int) (number >>> shift) & 0x7F | (shift > 0 ? 0x80 : 0));
        }
        return out.toByteArray();
    }

    public byte[] encodeString(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] encodeLong(long number) {
        // Minimal two's complement, so 128 becomes 00 80.
        return BigInteger.valueOf(number).toByteArray();
    }
}
