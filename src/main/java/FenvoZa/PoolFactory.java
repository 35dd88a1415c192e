package FenvoZa;

/** Makes the thread pool of a query. */
public interface PoolFactory {
    ThreadPool createPool();
}
