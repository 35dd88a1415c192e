/*
 * Blocks a string key once it has been seen five times. Each checkAndBlock call adds the key to a
 * counting filter, and reaching the limit moves the key into a table of blocked entries that last
 * ten minutes. The filter is replaced once three minutes have passed, which discards every count.
 * Expired blocks are purged once the cleanup time passes, and all of this runs under one lock.
 */
package FenvoZa;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class RateLimiter  
{
    private static final int MAX_ATTEMPTS = 5;
    private static final long BLOCK_DURATION_MS = 600000L;
    private static final long BLOOM_RESET_INTERVAL_MS = 180000L;

    private Hashtable<String, BlockEntry> blockedKeys = new Hashtable();
    private CountingFilter bloomFilter;
    private long lastReset;
    private long nextCleanup;
    private final Object lock = new Object();

    public RateLimiter()
    {
        this.resetFilter();
        this.nextCleanup = System.currentTimeMillis() + 60000L;
    }

    public boolean checkAndBlock(String hash)
    {
        synchronized (this.lock)
        {
            if (this.needsReset())
            {
                this.resetFilter();
            }

            if (this.needsCleanup())
            {
                this.cleanupExpired();
            }

            // Blocked keys return true without touching the filter, so their counts do not grow
            // during the block.
            if (this.blockedKeys.containsKey(hash))
            {
                return true;
            }

            this.bloomFilter.add(hash);
            if (this.bloomFilter.count(hash) >= MAX_ATTEMPTS)
            {
                this.blockedKeys.put(hash, new BlockEntry(hash, BLOCK_DURATION_MS));
                return true;
            }
            return false;
        }
    }

    private boolean needsCleanup()
    {
        return this.nextCleanup < System.currentTimeMillis();
    }

    private boolean needsReset()
    {
        return this.lastReset + BLOOM_RESET_INTERVAL_MS < System.currentTimeMillis();
    }

    private void cleanupExpired()
    {
        Vector<String> expiredKeys = new Vector();
        Enumeration<String> keys = this.blockedKeys.keys();

        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            BlockEntry entry = this.blockedKeys.get(key);
            if (entry.isExpired())
            {
                expiredKeys.add(key);
            }
        }

        // Removal happens after the enumeration completes, so the table is not changed while its
        // keys are walked.
        Iterator<String> iterator = expiredKeys.iterator();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            this.blockedKeys.remove(key);
        }
    }

    private void resetFilter()
    {
        this.bloomFilter = new CountingFilter(Math.pow(10.0, -7.0), 0.0005);
        this.lastReset = System.currentTimeMillis();
    }

    static class BlockEntry 
    {
        public String key;
        public long expiresAt;

        /**
         * The second argument is a duration in milliseconds that is added to the current time, so
         * 600000 gives a block of ten minutes.
         */
        public BlockEntry(String key, long expiresAt)
        {
            this.key = key;
            this.expiresAt = System.currentTimeMillis() + expiresAt;
        }

        public boolean isExpired()
        {
            return this.expiresAt < System.currentTimeMillis();
        }
    }
}
