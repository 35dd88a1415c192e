package FenvoZa;

import java.util.concurrent.ConcurrentHashMap;

/** Results kept for reuse, for the queries of one pool. */
public class PooledResultCache extends ConcurrentHashMap<Object, Object> implements ResultCache {
    private final PoolFactory pool;

    public PooledResultCache(PoolFactory pool) {
        this.pool = pool;
    }

    public PoolFactory getPool() {
        return pool;
    }
}
