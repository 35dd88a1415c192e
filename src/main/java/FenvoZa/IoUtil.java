package FenvoZa;

class IoUtil
{
    /// Closes a Closeable or AutoCloseable, ignoring null and errors.
    public static void closeQuietly(Object o)
    {
        try
        {
            if(o instanceof AutoCloseable)
                ((AutoCloseable)o).close();
        }
        catch(Exception ignored) { }
    }
}
