package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The rows of one interval of a bulk query: on first use the export task runs (on a thread of its own, for at most
 * the timeout), then advance hands its rows to the page's session one by one.
 */
public class RowIterator
{
    private final ExportTask task;
    private final QueryJob job;
    private int timeoutSeconds;
    private int prefetchSize = 10;
    private List<PropertyBag> rows;
    private int next;

    public RowIterator(ExportTask task, QueryJob job)
    {
        this.task = task;
        this.job = job;
    }

    public void setTimeout(int seconds)
    {
        this.timeoutSeconds = seconds;
    }

    /** The number of rows room is made for up front. */
    public void setPrefetchSize(int size)
    {
        this.prefetchSize = size;
    }

    public boolean hasNext() throws HttpException
    {
        // The export runs on the first hasNext call, not when the iterator is built; hasNext must
        // come before advance, since rows stays null until then.
        if (rows == null)
            produce();
        return next < rows.size();
    }

    public void advance(Session session)
    {
        PropertyBag row = rows.get(next++);
        for (String name : row.getNames())
            session.newRow().set(name, row.get(name));
        session.commitRow();
    }

    private void produce() throws HttpException
    {
        JobTrace trace = new JobTrace(job);
        FutureTask<Void> export = new FutureTask<Void>(() ->
        {
            task.runExport(trace);
            return null;
        });
        Thread thread = new Thread(export, "BulkExport");
        // A daemon thread, so an export left running after a timeout does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        try
        {
            // A timeout of zero or less waits for the export with no limit.
            if (timeoutSeconds > 0)
                export.get(timeoutSeconds, TimeUnit.SECONDS);
            else
                export.get();
        }
        catch (TimeoutException e)
        {
            // On timeout the export thread is interrupted; the error still names the timeout even
            // if the export goes on running.
            thread.interrupt();
            throw Messages.formatError("The bulk export did not end within {0} seconds (BulkQueryTimeout).",
                    timeoutSeconds);
        }
        catch (ExecutionException e)
        {
            // The export's own failure is rethrown, not the ExecutionException around it.
            throw ExceptionUtils.wrap(e.getCause());
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag that the wait cleared before failing.
            Thread.currentThread().interrupt();
            throw ExceptionUtils.wrap(e);
        }
        // prefetchSize only sets the list's starting capacity; it does not limit the rows.
        rows = new ArrayList<PropertyBag>(prefetchSize);
        // With no job on the trace the list stays empty, so hasNext returns false.
        if (trace.getJob() != null)
            rows.addAll(trace.getJob().getSession().getRows());
    }
}
