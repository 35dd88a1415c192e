package FenvoZa;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A record of values by name. One bound to a session is its output row: setValues puts a CSV row's values under the
 * header names of setColumnIndexes; out of bulk mode each new row replaces the values set before.
 */
public class DataRecord extends PropertyBag
{
    private final Session session;
    /**
     * Empty by default, so setValues sets nothing until setColumnIndexes is called.
     */
    private HashMap<String, Integer> indexes = new HashMap<String, Integer>();
    private boolean bulkMode;

    public DataRecord(Session session)
    {
        this.session = session;
    }

    public void setBulkMode(boolean bulkMode)
    {
        this.bulkMode = bulkMode;
    }

    public void setColumnIndexes(HashMap<String, Integer> indexes)
    {
        this.indexes = indexes;
    }

    public void setValues(Vector<String> values)
    {
        // Out of bulk mode, the session's current row is cleared first, so values of the previous
        // row do not carry over.
        if (!bulkMode && session != null)
            session.newRow().clear();
        // A header whose index lies beyond the row gets null; for example, index 5 of a 3-value
        // row.
        for (Map.Entry<String, Integer> e : indexes.entrySet())
            set(e.getKey(), e.getValue() < values.size() ? values.get(e.getValue()) : null);
    }

    @Override
    public PropertyBag set(String name, String value)
    {
        // With a session, values go to the session's row, not to this bag.
        return session == null ? super.set(name, value) : session.newRow().set(name, value);
    }

    @Override
    public String get(String name)
    {
        return session == null ? super.get(name) : session.newRow().get(name);
    }
}
