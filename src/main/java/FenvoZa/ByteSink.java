/*
 * Receives byte ranges through write and pushes them onward through flush.
 */
package FenvoZa;

public interface ByteSink
{
    public abstract void write(byte data[], int offset, int length);

    public abstract void flush();
}
