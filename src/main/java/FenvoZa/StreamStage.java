package FenvoZa;

import java.util.List;

/** A stage of a join that passes on the rows of its StreamContext; subclasses decide which rows go on. */
abstract class StreamStage
{
    private final StreamContext context;

    protected StreamStage(StreamContext context)
    {
        this.context = context;
    }

    protected boolean isBuffering()
    {
        return context.isBuffering();
    }

    protected TokenType getJoinType()
    {
        return context.getJoinType();
    }

    public Row next(Row row) throws Exception
    {
        return context.next(row);
    }

    public abstract boolean isStateless();

    public abstract boolean isFirstCall();

    public abstract boolean accept(boolean matched);

    public abstract void onBatch(Row row, List<Row> list) throws Exception;
}
