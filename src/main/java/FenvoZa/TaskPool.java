/*
 * Runs each submitted task on a shared fixed-size pool and reports how it ended to one listener:
 * onTaskCompleted after a normal run, or onTaskFailed after an Exception.
 */
package FenvoZa;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks on a fixed number of daemon threads and tells the listener how each one ended. */
public class TaskPool implements TaskExecutor
{
    private final TaskPoolListener listener;
    private final ExecutorService pool;

    public TaskPool(TaskPoolListener listener, int threads)
    {
        this.listener = listener;
        // A thread count of zero or less still gives one thread. Daemon threads do not keep the
        // JVM alive.
        pool = Executors.newFixedThreadPool(Math.max(1, threads), r ->
        {
            Thread t = new Thread(r, "TaskPool");
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public void submit(PoolTask task)
    {
        pool.execute(() ->
        {
            try
            {
                task.run();
            }
            catch (Exception e)
            {
                // cancelAll runs before the failure is reported, so the listener sees a pool
                // already shut down, and later submits are rejected by the executor.
                if (listener.stopOnFailure)
                    cancelAll();
                listener.onTaskFailed(this, task, e);
                // Returning here keeps a failed task from also being reported as completed.
                return;
            }
            listener.onTaskCompleted(this, task);
        });
    }

    @Override
    public void cancelAll()
    {
        pool.shutdownNow();
    }
}
