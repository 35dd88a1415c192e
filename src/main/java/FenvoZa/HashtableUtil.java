/*
 * Static helpers over a raw string-keyed Hashtable; put turns a null value into a removal because
 * Hashtable rejects null values, and keys wraps the key enumeration.
 */
package FenvoZa;

import java.util.Hashtable;

class HashtableUtil
{
    /** a null value removes the key * */
    public static void put(Hashtable table, String key, Object value)
    {
        if (value == null)
            table.remove(key);
        else
            table.put(key, value);
    }

    public static Object get(Hashtable table, String key)
    {
        return table.get(key);
    }

    public static int size(Hashtable table)
    {
        return table.size();
    }

    public static KeyIterator keys(Hashtable table)
    {
        return new KeyIterator(table.keys());
    }
}
