package FenvoZa;

final class ZipBytes
{
    /**
     * Reads an unsigned little-endian 16-bit value.
     */
    static int readShort(final byte[] bytes, final int offset)
    {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }
}
