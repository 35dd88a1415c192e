package FenvoZa;

/** The options a fetcher's reader is made with. */
public class ReaderOptions
{
}
