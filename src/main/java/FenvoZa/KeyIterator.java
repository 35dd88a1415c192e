/*
 * Wraps an Enumeration as hasNext and next; next throws once the enumeration is exhausted.
 */
package FenvoZa;

import java.util.Enumeration;

class KeyIterator
{
    private Enumeration keys;

    public KeyIterator(Enumeration keys)
    {
        this.keys = keys;
    }

    public boolean hasNext()
    {
        return keys.hasMoreElements();
    }

    public Object next()
    {
        return keys.nextElement();
    }
}
