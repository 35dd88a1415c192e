package FenvoZa;

/**
 * Hashes of the 2-, 3- and 4-byte prefix at a position, each table holding the last position with that hash.
 * With the first byte equal, equal 2- and 3-byte hashes mean equal second and third bytes.
 */
class HashTables
{
    private static final int[] CRC = new int[256];

    static
    {
        for (int i = 0; i < 256; i++)
        {
            int r = i;
            for (int k = 0; k < 8; k++)
            {
                r = (r >>> 1) ^ (0xEDB88320 & -(r & 1));
            }
            CRC[i] = r;
        }
    }

    private final int[] table2 = new int[1 << 10];
    private final int[] table3 = new int[1 << 16];
    private final int[] table4;
    private int hash2;
    private int hash3;
    private int hash4;

    HashTables(int dictSize)
    {
        int size = Integer.highestOneBit(Math.max(dictSize - 1, 1)) - 1 | 0xFFFF;
        table4 = new int[(size > 1 << 24 ? size >>> 1 : size) + 1];
    }

    void computeHashes(byte[] buf, int off)
    {
        int h = CRC[buf[off] & 0xFF] ^ (buf[off + 1] & 0xFF);
        hash2 = h & 0x3FF;
        h ^= (buf[off + 2] & 0xFF) << 8;
        hash3 = h & 0xFFFF;
        hash4 = (h ^ CRC[buf[off + 3] & 0xFF] << 5) & (table4.length - 1);
    }

    int hash2Pos()
    {
        return table2[hash2];
    }

    int hash3Pos()
    {
        return table3[hash3];
    }

    int hash4Pos()
    {
        return table4[hash4];
    }

    void update(int pos)
    {
        table2[hash2] = pos;
        table3[hash3] = pos;
        table4[hash4] = pos;
    }

    void normalize(int offset)
    {
        MatchFinder.subtractOffset(table2, offset);
        MatchFinder.subtractOffset(table3, offset);
        MatchFinder.subtractOffset(table4, offset);
    }
}
