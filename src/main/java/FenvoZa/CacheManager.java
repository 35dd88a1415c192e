package FenvoZa;

/** The caches of the server context. */
public interface CacheManager {
}
