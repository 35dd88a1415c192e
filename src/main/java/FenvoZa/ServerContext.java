/*
 * Defines the server-wide context contract: stores, three connection pools, typed settings and
 * options with caller-supplied fallbacks, logging, metrics, events, security, runtime details and
 * a generic service lookup. It extends BaseContext and redeclares two of its lookups.
 */
package FenvoZa;

import java.util.Hashtable;

public interface ServerContext extends BaseContext {
    SessionStore getSessionStore();
    SessionStore getTransactionStore();
    CacheManager getCacheManager();

    /**
     * Declared to throw Exception, so every caller must handle or propagate a checked failure when
     * opening a channel.
     */
    Channel openChannel(boolean operation) throws Exception;
    @Override
    String resolveAlias(String aliasKey);
    boolean getBooleanSetting(String key, boolean defaultValue);
    int getIntSetting(String key, int defaultValue);
    Object getOption(OptionKey key);
    String getStringOption(OptionKey key, String defaultValue);
    String[] getStringArrayOption(OptionKey key, String[] defaultValue);
    boolean getBooleanOption(OptionKey key, boolean defaultValue);
    int getIntOption(OptionKey key, int defaultValue);
    String getProductName();

    Logger getLogger();
    ConnectionPool getPrimaryPool();
    ConnectionPool getSecondaryPool();
    ConnectionPool getTertiaryPool();
    @Override
    Table resolveTable(TableRef tableRef);
    TimeSource getTimeSource();
    Metrics getMetrics();
    EventBus getEventBus();
    Object getService(Class serviceClass);

    void logMessage(int category, LogLevel priority, String message, Object... args);
    /**
     * Hashtable allows no null keys or values and synchronizes its methods.
     */
    Hashtable<String, FieldDescriptors> getColumnMetadata(TableRef tableRef) throws Exception;
    SecurityContext getSecurityContext();
    int getMaxRetries();
    RestClient getExecutor();
    RuntimeInfo getRuntimeInfo();
}
