/*
 * Extends an evaluation context with the services a query's operators need, such as pools, caches,
 * buffers, listeners, parameters and schema. Named values live in the attributes table: getValue
 * reads it, setValue writes it with null meaning removal, and registerKey simply forwards to
 * addListener.
 */
package FenvoZa;

import java.util.Hashtable;

/** What a query's operators reach through their context (QueryContext); its attributes are its named values. */
public interface FullContext extends EvalContext {
    ServerContext getConfig();
    RowBuffer createBuffer() throws Exception;
    RowCollection<RowKey, RowValue> createRowSet(int maxRows, ColumnNames names) throws Exception;
    ThreadPool getPool(boolean main);
    ResultCache getCache(boolean main);
    boolean isRsbTime();
    boolean isFlagged();
    void setFlag(boolean flag);
    Hashtable<String, Object> getAttributes();
    void addListener(String name, EventSource source, InPredicatePushdown listener);
    boolean tryAdvance(String name) throws Exception;
    boolean hasPending(String name);
    void commitListeners(String name) throws Exception;
    CallbackSet getCallbacks();
    boolean isCaseInsensitive();
    QuerySession getSession();
    ParameterList getParameters();
    int getResolvedThreads();
    RuleSet getRules();
    FieldMetadataCache getFieldCache();
    RowSetSettings getRowSetSettings();
    CompileContext getContext();
    QuerySchema getSchema();
    QueryParameter getParameter(String name) throws Exception;
    boolean isSameField(FieldReference field1, FieldReference field2);
    int resolveThreads(int slicing) throws Exception;
    void touch();
    void recordDuration(int rowCount);

    /** A pushdown keyed by its column joins the listeners of that name (the odometer of tryAdvance). */
    default void registerKey(String key, SourceRef source, InPredicatePushdown pushdown) {
        // The source is passed on as an EventSource, so SourceRef must be one for this to compile.
        addListener(key, source, pushdown);
    }

    @Override
    default Object getValue(String name) {
        return getAttributes().get(name);
    }

    @Override
    default void setValue(String name, Object value) {
        // Hashtable rejects null values, so null removes the name instead; getValue then returns
        // null, as for a name never set.
        if (value == null) {
            getAttributes().remove(name);
        } else {
            getAttributes().put(name, value);
        }
    }
}
