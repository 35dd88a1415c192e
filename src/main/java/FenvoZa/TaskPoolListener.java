package FenvoZa;

/** Told when a pool task ends; with stopOnFailure the pool cancels its other tasks when one fails. */
public abstract class TaskPoolListener
{
    protected final boolean stopOnFailure;

    protected TaskPoolListener(boolean stopOnFailure)
    {
        this.stopOnFailure = stopOnFailure;
    }

    public abstract void onTaskCompleted(TaskExecutor executor, PoolTask task);

    public abstract void onTaskFailed(TaskExecutor executor, PoolTask task, Exception err);
}
