/*
 * Byte window in which write appends literal bytes, copyFromHistory and tryFastWrite expand
 * back-references, and read hands written bytes out while readPos trails writePos. All bytes live
 * in one growing ByteStore indexed by absolute position. writeLimit starts at zero, so
 * setWriteLimit must run before any write can succeed.
 */
package FenvoZa;

public class SlidingWindow
{
    static int    minMatch   = 5;
    static int    slackBytes = 10;

    private long  readPos    = 0;

    private long  windowStart;

    private long  writePos;

    private long  writeLimit;

    ByteStore     store      = new ByteStore();

    public SlidingWindow()
    {
        windowStart = 0;
        writePos = 0;
    }

    /**
     * The limit is relative to the current write position: with writePos 40, setWriteLimit(100)
     * allows writing up to absolute position 140.
     */
    public void setWriteLimit(long limit)
    {
        writeLimit = writePos + limit;
    }

    public int available()
    {
        return (int) (writePos - readPos);
    }

    public int read(byte[] dst, int offset, int length)
    {
        // Clamped to writePos so only written bytes are returned; dst needs room for that count at
        // offset.
        int ed = (int) (readPos + length);
        if(ed > writePos)
            ed = (int) writePos;

        byte[] buffer = store.toArray((int) readPos, ed);

        System.arraycopy(buffer, 0, dst, offset, buffer.length);
        readPos += buffer.length;

        return buffer.length;
    }

    public boolean write(byte[] buffer, int offset, int length)
    {
        int writepos = (int) writePos;

        if(writeLimit - writepos < length)
            return false;

        writeAt(writepos, buffer, offset, length);
        writePos = writepos + length;
        return true;
    }

    private static void copyBytes(byte[] src, int srcOffset, byte[] dst,
                                  int dstOffset, int size)
    {
        for(int i = 0; i < size; i++)
            dst[dstOffset + i] = src[srcOffset + i];
    }

    /**
     * Overwrites positions the store already holds and appends past its end, so the start must not
     * lie beyond store.size().
     */
    private void writeAt(int writePos, byte[] buffer, int offset, int length)
    {
        for(int i = 0; i < length; i++)
        {
            byte b = buffer[offset + i];
            if((writePos + i) >= store.size())
                store.add(b);
            else
                store.array()[writePos + i] = b;
        }
    }

    public boolean copyFromHistory(int dist, int count)
    {
        int writepos = (int) writePos;

        long length = writeLimit - writepos;

        assert writepos >= windowStart;

        // Fails when dist reaches back before windowStart: with 5 bytes written, dist 6 is refused
        // and dist 5 is accepted.
        if(writepos - windowStart <= dist - 1)
            return false;

        // Writes 16 bytes in two 8-byte chunks but advances only by count, and later output
        // overwrites the surplus. The second chunk is read after the first is written, so dist 8
        // re-reads the first chunk and keeps the period.
        if(count <= 16 && dist >= 8 && length >= 16)
        {
            byte[] buf = new byte[8];

            copy8Bytes(store.array(), writepos - dist, buf, 0);
            writeAt(writepos, buf, 0, buf.length);

            copy8Bytes(store.array(), writepos - dist + 8, buf, 0);
            writeAt(writepos + 8, buf, 0, buf.length);
        }
        else
        {
            byte[] pool = store.array();

            int newcap = (writepos + count) - store.size();
            if(newcap > 0)
            {
                byte[] newpool = new byte[newcap];
                store.addAll(newpool);
                pool = store.array();
            }

            // Both branches copy forward one byte at a time, so an overlap repeats the pattern:
            // dist 1 with count 4 writes the previous byte four times.
            if(length >= count + slackBytes)
                copyBytes(pool, writepos - dist, pool, writepos, count);
            else if(length >= count)
                copyOverlapping(pool, writepos - dist, pool, writepos, count);
            else
                return false;
        }

        writePos = writepos + count;
        return true;
    }

    static void copyOverlapping(byte[] src, int srcOffset, byte[] dst,
                                int dstOffset, int size)
    {
        assert size > 0;
        do
        {
            dst[dstOffset++] = src[srcOffset++];
        } while(--size > 0);
    }

    public boolean tryFastWrite(byte[] buffer, int offset, int dist,
                                int distance)
    {
        int writepos = (int) writePos;

        long length = writeLimit - writepos;

        // Writes 16 bytes from buffer but advances only by distance, so distance 5 moves writePos
        // 5 ahead. buffer must hold 16 bytes from offset.
        if(distance <= 16 && dist >= 16 + minMatch && length >= 16)
        {
            byte[] buf = new byte[8];

            copy8Bytes(buffer, offset, buf, 0);
            writeAt(writepos, buf, 0, buf.length);

            copy8Bytes(buffer, offset + 8, buf, 0);
            writeAt(writepos + 8, buf, 0, buf.length);

            writePos = writepos + distance;
            return true;
        }
        else
        {
            return false;
        }
    }

    private static void copy8Bytes(byte[] src, int srcoffset, byte[] dst,
                                   int dstoffset)
    {
        System.arraycopy(src, srcoffset, dst, dstoffset, 8);
    }
}
