/*
 * Accepts pool tasks to run and can cancel them all together.
 */
package FenvoZa;

public interface TaskExecutor
{
    void submit(PoolTask task);

    void cancelAll();
}
