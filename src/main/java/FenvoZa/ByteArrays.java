/*
 * Holds one shared empty byte array, so callers need not allocate new ones.
 */
package FenvoZa;

final class ByteArrays
{
    static final byte[] EMPTY = new byte[0];
}
