package FenvoZa;

/**
 * An OpenPGP packet: its tag, header format and the body prefix written before its data,
 * with the codec of new-format body lengths (RFC 4880, 4.2.2).
 */
abstract class PacketHeaderBase {
    protected int tag;
    protected boolean newFormat = true;
    protected byte[] prefix = ByteArrays.EMPTY;

    /** @return true for a new-format header */
    boolean isNewFormat() {
        return newFormat;
    }

    int getTag() {
        return tag;
    }

    byte[] getPrefix() {
        return prefix;
    }

    int getPrefixLength() {
        return prefix.length;
    }

    /** Appends a body length header; a partial length must be a power of two. */
    static void writeBodyLength(ByteStore out, int len, boolean partial) {
        if (partial) {
            // Partial lengths are 224 plus log2 of len. Example: 512 gives 0xE9, which is 224+9.
            out.add((byte) (224 | Integer.numberOfTrailingZeros(len)));
        } else if (len < 192) {
            out.add((byte) len);
        } else if (len < 8384) {
            // Two octets cover 192 to 8383. Example: 1000 gives 0xC3 0x28, since 808 = 3*256+40.
            out.add((byte) ((len - 192 >> 8) + 192));
            out.add((byte) (len - 192));
        } else {
            // Larger lengths take 0xFF followed by len as four big-endian octets.
            out.add((byte) 255);
            for (int i = 24; i >= 0; i -= 8) {
                out.add((byte) (len >>> i));
            }
        }
    }

    /** @return true when the length octet gives a partial length, that is more blocks follow */
    static boolean isPartialLength(byte first) {
        int b = first & 0xFF;
        return b >= 224 && b < 255;
    }

    /**
     * With countOnly, the number of length octets after hdr[0]; otherwise the body length the header gives.
     */
    long readBodyLength(byte[] hdr, boolean newFormat, boolean countOnly) {
        int b = hdr[0] & 0xFF;
        if (b < 192 || isPartialLength(hdr[0])) {
            // A partial length is 1 shifted by the low five bits. Example: 0xE9 gives 512.
            return countOnly ? 0 : b < 192 ? b : 1L << (b & 31);
        }
        if (b < 224) {
            // Example: 0xC3 0x28 gives (3<<8)+40+192 = 1000.
            return countOnly ? 1 : (b - 192 << 8) + (hdr[1] & 0xFF) + 192;
        }
        // The top octet is widened to long, so a set high bit stays positive.
        return countOnly ? 4 : (hdr[1] & 0xFFL) << 24 | (hdr[2] & 0xFF) << 16 | (hdr[3] & 0xFF) << 8 | hdr[4] & 0xFF;
    }
}
