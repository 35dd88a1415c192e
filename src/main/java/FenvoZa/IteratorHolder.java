package FenvoZa;

/** The open iterator of one interval of a bulk query, kept in its state between pages. */
public class IteratorHolder
{
    public final RowIterator iterator;

    public IteratorHolder(RowIterator iterator)
    {
        this.iterator = iterator;
    }
}
