package FenvoZa;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Size-bounded entry cache keyed by the base64 form of the issuer, with every access synchronized
 * on one lock.
 */
public class EntryCache
{
    /** saved entries * */
    private Hashtable entries;

    /** access sync obj * */
    private Object lock;

    /** max cache size * */
    private int maxSize;

    /** create new EntryCache * */
    public EntryCache()
    {
        entries = new Hashtable();

        lock = new Object();

        maxSize = 200; // maximum entries...
    }

    /** add entry to cache * */
    public void put(TokenCacheEntry entry)
    {
        synchronized (lock)
        {
            // An entry whose key is already present replaces the old one. Eviction runs after the
            // insert, so the new entry itself is removed if it is the oldest.
            HashtableUtil.put(entries, entry.getKeyString(), entry);

            // too many caches? ...
            if (HashtableUtil.size(entries) > maxSize)
                evictStale();
        }
    }

     /**
     * Returns the entry associated with the specified key in this map. Returns
     * null if the map contains no valid mapping for this key. The key is converted from the
     * passed byte array to base64 format for the hashtable access.
     */
    public TokenCacheEntry get(byte[] issuer)
    {
        synchronized (lock)
        {
            // put keys by entry.getKeyString(), so lookups succeed only when that string equals
            // this base64 form of the issuer.
            String name = TokenCacheEntry.toBase64(issuer);

            TokenCacheEntry entry = (TokenCacheEntry) HashtableUtil.get(entries, name);

            if (entry != null && !entry.isValid())
            {
                // An entry that is no longer valid is cleared on read and reported as null.
                HashtableUtil.put(entries, name, null);

                entry = null;
            }

            return entry;
        }
    }

    /**
     * Must be called with the lock held. Keys are collected first and cleared after the loop, so
     * the map is never changed while its keys are being iterated.
     */
    private void evictStale()
    {
        TokenCacheEntry oldest = null;

        // we have to parse all the elements in order to
        // clear 'obsolete' entries and also determine the
        // oldest one in order to clear it.
        KeyIterator all = HashtableUtil.keys(entries);

        Vector toRemove = new Vector();

        while (all.hasNext())
        {
            // obtain key...
            String key = (String) all.next();

            TokenCacheEntry e = (TokenCacheEntry) HashtableUtil.get(entries, key);

            if (e == null)
                continue;

            // obsolete? ...
            if (!e.isValid())
                toRemove.add(key);

            // is older? ...
            if (oldest == null || oldest.isNewerThan(e))
                oldest = e;
        }

        // remove oldest!
        if (oldest != null)
        {
            // Exactly one entry goes per call, valid or not, besides all invalid ones.
            String key = oldest.getKeyString();

            HashtableUtil.put(entries, key, null);
        }

        // finally clear others!
        for (int i = 0; i < toRemove.size(); i++)
        {
            String key = (String) toRemove.get(i);

            HashtableUtil.put(entries, key, null);
        }
    }
}
