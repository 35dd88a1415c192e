package FenvoZa;

import java.util.Hashtable;

/**
 * Maps message keys to display text for MessageFormatter's bundle. Unknown keys, and keys from
 * other bundles, come back unchanged.
 */
public class SqlMessageBundle implements MessageResolver
{
    /**
     * Shared resolver used by format. The constructor is protected, so subclasses can fill the
     * table differently.
     */
    public static SqlMessageBundle instance = new SqlMessageBundle();
    protected SqlMessageBundle()
    {
        // Keys must match the callers' strings exactly, including the double spaces and trailing
        // punctuation. A key that differs falls back to the raw text with no error.
        messages = new Hashtable<String, String>();

        messages.put("Page successful: {0} results ({1} ms)", "Page successful: {0} results ({1} ms).");
        messages.put("Success: {0} results ({1} ms)", "Success: {0} results ({1} ms).");
        messages.put("Success: ({0} ms)", "Success: ({0} ms).");
        messages.put("NextPage: [{0}]", "NextPage: [{0}]. ");
        messages.put("Executed query: [{0}]", "Executed query: [{0}].");
        messages.put("Executing query: [{0}]", "Executing query: [{0}].");
        messages.put("Normalized query: [{0}]", "Normalized query: [{0}]");
        messages.put("Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.", "Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.");
        messages.put("Mode: [Schema Only]", " Mode: [Schema Only].");
        messages.put("Cache: {0} rows inserted or updated.", "Cache: {0} rows inserted or updated.");
        // The text drops the {2} placeholder, so the third parameter never appears in the output.
        messages.put("Opened {0} connection. Version: {1}. Git: {2}.", "Opened {0} connection. Version: {1}.");
        messages.put("Edition: [{0}].", "Edition: [{0}].");
        messages.put("Connection String: {0}", "Connection String: {0}");

        messages.put("Executed  catalog query", "Executed catalog query,");
        messages.put("Executing catalog query", "Executing catalog query.");

        messages.put("Executed  schema query: [{0}]", "Executed schema query: [{0}],");
        messages.put("Executing schema query: [{0}]", "Executing schema query: [{0}].");

        messages.put("Executed  table schema query: Table: [{0}]", "Executed table schema query: Table: [{0}], ");
        messages.put("Executing table schema query: [{0}]", "Executing table schema query: [{0}]. ");

        messages.put("Executed  view schema query: [{0}]", "Executed view schema query: [{0}],");
        messages.put("Executing view schema query: [{0}]", "Executing view schema query: [{0}].");

        messages.put("Executed  column schema query: [{0}]", "Executed column schema query: [{0}], ");
        messages.put("Executing column schema query: [{0}]", "Executing column schema query: [{0}]. ");

        messages.put("Executed procedure schema query: [{0}]", "Executed procedure schema query: [{0}], ");
        messages.put("Executing procedure schema query: [{0}]", "Executing procedure schema query: [{0}], ");

        messages.put("Executed procedure parameters schema query: [{0}]", "Executed procedure parameters schema query: [{0}]. ");
        messages.put("Executing procedure parameters schema query: [{0}]", "Executing procedure parameters schema query: [{0}],");

        messages.put("Executed function schema query: [{0}]", "Executed function schema query: [{0}], ");
        messages.put("Executing function schema query: [{0}]", "Executing function schema query: [{0}], ");

        messages.put("Executed function parameters schema query: [{0}]",
                "Executed function parameters schema query: [{0}]. ");
        messages.put("Executing function parameters schema query: [{0}]",
                "Executing function parameters schema query: [{0}],");

        messages.put("Executed  indexes schema query: [{0}]", "Executed indexes schema query: [{0}],");
        messages.put("Executing indexes schema query: [{0}]", "Executing indexes schema query: [{0}].");

        messages.put("Executing cache query: [{0}]", "Executing cache query: [{0}] ");
        messages.put("Executed  cache query: [{0}]", "Executed cache query: [{0}] ");

        // The key has a double space after "Executed"; the text keeps the remaining double spaces.
        messages.put("Executed  query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).", "Executed query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).");

        messages.put("Args: [{0}].", "Args: [{0}].");
        messages.put("Error: {0}", "Error: {0}");
        messages.put("Cache failed: {0}", "Cache failed: {0}");
        messages.put("Warning: {0}", "Warning: {0}");
        messages.put("Invalid object name '{0}'", "Invalid object name '{0}'.");
        messages.put("Column {0} datatype '{1}' does not match the datatype found in the cache.", "Column {0} datatype '{1}' does not match the datatype found in the cache.");
        messages.put("Column {0} size ({1}) does not match the column size found in the cache ({2}).", "Column {0} size ({1}) does not match the column size found in the cache ({2}).");
        messages.put("Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.", "Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.");

        messages.put("Packet parsing error", "Packet parsing error");
        messages.put("Connection: PreLogin", "Connection: PreLogin");
        messages.put("Connection: TLS Negotiation Hello", "Connection: TLS Negotiation Hello");
        messages.put("Connection: TLS Key Exchange", "Connection: TLS Key Exchange");
        messages.put("Connection: Application Data", "Connection: Application Data");
        messages.put("Connection: Login", "Connection: Login");
        messages.put("SQL Batch: {0}", "SQL Batch: {0}");
        messages.put("System Query: {0}", "System query: {0}");
        messages.put("RPCBatch: {0}", "RPCBatch: {0}");
        messages.put("Parameter: {0}", "Parameter: {0}");
        messages.put("Parameter: {0} - {1}", "Parameter: {0} - {1}");
        messages.put("SMP Request Raw: ", "SMP Request Raw: ");
        messages.put("SMP Request: {0}", "SMP Request: {0}");
        messages.put("TDS Request Raw(Fragment):", "TDS Request Raw(Fragment): ");
        messages.put("TDS Request Raw:", "TDS Request Raw: ");
        messages.put("TDS Request: {0}", "TDS Request: {0} ");
        messages.put("The SYN SMP packet is missed", "The SYN SMP packet is missed ");

        // The wording differs from the key, but placeholders {0} to {2} keep their order.
        messages.put("[Parameter Column:{0}, DataType:{1}, Value:{2}]", "Param @{0}: DataType: {1}, Value: {2}.");
        messages.put("Batch Processor: Prepared Parameters: {0}.", "Batch Processor: Prepared Parameters: {0}.");
        messages.put("Batch Processor: Preparing statement: [{0}].", "Batch Processor: Preparing statement: [{0}].");
        messages.put("Get last modified datetime from '{0}' cache table.", "Get last modified datetime from '{0}' cache table.");

        // Cache Locking:
        messages.put("The [{0}] cache table is locked.", "The [{0}] cache table is locked.");
    }

    /**
     * Field initializers run before the constructor body, so this null is set first and is then
     * replaced by the filled table.
     */
    private Hashtable<String, String> messages = null;

    @Override
    public String resolve(String bundle, String message)
    {
        String resourceName = message;
        // The bundle must not be null. Only MessageFormatter's own bundle is looked up.
        if (bundle.equals(MessageFormatter.BUNDLE_NAME))
        {
            String msg = messages.get(message);
            if (msg != null)
                resourceName = msg;
        }
        return resourceName;
    }

    public static String format(String msg, Object... parameters)
    {
        return MessageFormatter.format(instance, msg, parameters);
    }
}
