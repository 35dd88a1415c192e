/*
 * Stateful stream stage that can hand out rows again before it pulls new ones from the parent
 * stage. accept judges the row most recently returned by next, so each accept must follow its
 * next. The verdict either queues that row or keeps it as the single held row, and onBatch turns
 * replay of the queue back on.
 */
package FenvoZa;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class BufferedRowStage extends StreamStage
{
    private Queue<Row> pending = new LinkedList<>();
    private Row held = null;
    private boolean holding;
    private boolean firstCall = true;
    private int pendingCount;
    private Row current;

    public BufferedRowStage(StreamContext context)
    {
        super(context);
    }

    /**
     * Replays from the queue while holding and a count remains; otherwise it yields the held row
     * once, then null, which sends next on to the parent.
     */
    private Row pollNext()
    {
        Row row;
        if(pendingCount > 0 && holding)
        {
            row = pending.poll();
            pendingCount--;
        } else
        {
            row = held;
            held = null;
        }
        return row;
    }

    /**
     * While the base stage is buffering, the row is queued, and true is returned only for
     * LEFT_SEMI joins.
     */
    private boolean bufferOrEmit(Row row, boolean matched)
    {
        if(isBuffering())
        {
            pending.add(row);
            return getJoinType() == TokenType.LEFT_SEMI;
        }
        if(matched)
        {
            pending.clear();
            holding = false;
            if(held == null)
                held = row;
        } else
        {
            held = row;
            holding = true;
        }
        pendingCount = pending.size();
        return !matched;
    }

    @Override
    public boolean isStateless()
    {
        return false;
    }

    @Override
    public boolean isFirstCall()
    {
        boolean first = firstCall;
        firstCall = false;
        return first;
    }

    @Override
    public Row next(Row row) throws Exception
    {
        Row nextRow = pollNext();
        if(nextRow == null)
            nextRow = super.next(row);
        current = nextRow;
        return nextRow;
    }

    @Override
    public boolean accept(boolean matched)
    {
        return bufferOrEmit(current, matched);
    }

    @Override
    public void onBatch(Row row, List<Row> list) throws Exception
    {
        pendingCount = pending.size();
        holding = pendingCount > 0;
    }
}
