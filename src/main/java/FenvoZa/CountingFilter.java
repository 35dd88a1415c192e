/*
 * Counts string keys approximately. add raises the counters at a key's slots, and count returns
 * the smallest of them, which can exceed the number of times the key was added but, short of int
 * overflow, never falls below it. The slots come from one MD5 digest split into two longs and
 * combined by double hashing.
 */
package FenvoZa;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Counting Bloom filter: log2(1 / falsePositive) hashes over counters sized for 1 / keyShare keys.
 */
public class CountingFilter
{
    private final int[] counters;
    private final int hashes;

    public CountingFilter(double falsePositive, double keyShare)
    {
        // For example, falsePositive 0.01 gives -ln(0.01)/ln 2 = 6.64, rounded up to 7 hashes.
        hashes = (int)Math.ceil(-Math.log(falsePositive) / Math.log(2));
        // With 7 hashes and keyShare 0.001 this is 1000 * 7 / ln 2 = 10098.8, rounded up to 10099
        // counters.
        counters = new int[(int)Math.ceil(Math.ceil(1 / keyShare) * hashes / Math.log(2))];
    }

    public void add(String key)
    {
        for (int slot : slots(key))
            counters[slot]++;
    }

    public int count(String key)
    {
        int min = Integer.MAX_VALUE;
        for (int slot : slots(key))
            min = Math.min(min, counters[slot]);
        return min;
    }

    private int[] slots(String key)
    {
        ByteBuffer digest;
        try
        {
            digest = ByteBuffer.wrap(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
        // OR-ing in 1 makes the step odd, so it is never zero and the slots do not all collapse
        // onto h1.
        long h1 = digest.getLong(), h2 = digest.getLong() | 1;
        int[] slots = new int[hashes];
        for (int i = 0; i < hashes; i++)
            slots[i] = (int)Math.floorMod(h1 + i * h2, (long)counters.length);
        return slots;
    }
}
