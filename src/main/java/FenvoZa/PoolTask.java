/*
 * A unit of work whose run may throw any checked exception.
 */
package FenvoZa;

public interface PoolTask
{
    void run() throws Exception;
}
