package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The session of one operation: its arguments (the parameters, with operationName), its options, and the output rows
 * it collects. Output values are set on the current row; commit adds it (a name with several values gives one row per
 * value) and starts the next.
 */
public class OperationContext implements HandlerCallback, Config {
    protected final MarketoContext connection;
    protected final PropertyBag arguments;
    protected final PropertyBag options;
    protected PropertyBag output = new PropertyBag();
    protected final List<String> columns = new ArrayList<String>();
    protected final List<PropertyBag> rows = new ArrayList<PropertyBag>();
    protected boolean outputOn;
    /** A SELECT's result: each select item its own column, whatever its label (null: the output rows by name). */
    ResultData result;
    /** Objects the operation hands to the ones it runs (such as "stream:InputStream"); a nested run shares them. */
    protected java.util.Map<String, Object> attributes = new java.util.HashMap<String, Object>();

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public OperationContext(MarketoContext connection, PropertyBag arguments, PropertyBag options) {
        this.connection = connection;
        // Null arguments or options become empty bags, so getArguments and getOptions never return
        // null.
        this.arguments = arguments == null ? new PropertyBag() : arguments;
        this.options = options == null ? new PropertyBag() : options;
        // An explicit operationname option wins. Otherwise the argument is copied in; the bags
        // ignore case.
        if (this.options.get("operationname") == null && this.arguments.get("operationName") != null) {
            this.options.set("operationname", this.arguments.get("operationName"));
        }
    }

    public MarketoContext getConnection() {
        return connection;
    }

    public PropertyBag getArguments() {
        return arguments;
    }

    public PropertyBag getOptions() {
        return options;
    }

    /** Whether the session streams rows to a cursor; sessions collect their rows. */
    public boolean supportsCursor() {
        return false;
    }

    public PropertyBag newProperties() {
        return new PropertyBag();
    }

    @Override
    public String getString(String name) {
        return arguments.get(name);
    }

    public void setOutput(String name, String value) {
        // Replaces every value of the name with this one.
        output.set(name, value);
    }

    /** Turns the output on or off. */
    public void setOutputOn(boolean on) {
        outputOn = on;
    }

    public void setOutputAt(String name, String value, int index) {
        // Any gap below index is filled with nulls.
        output.setAt(name, value, index);
    }

    /** The number of values of an output. */
    public int getOutputCount(String name) {
        return output.getCount(name);
    }

    public void setOutputs(Map<?, ?> values) {
        // Replaces the whole current row. A null map value stays null; any other becomes its text.
        output.clear();
        for (Map.Entry<?, ?> e : values.entrySet()) {
            output.set(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
    }

    /** Adds the current output row and starts the next. */
    public void commit() {
        // n is the largest value count among the names. Example: A=[1], B=[x,y] gives two rows,
        // {A=1,B=x} and {A=1,B=y}.
        int n = 0;
        for (String name : output.getNames()) {
            // Columns accumulate across commits in first-seen order, matched ignoring case.
            if (!columns.stream().anyMatch(name::equalsIgnoreCase)) {
                columns.add(name);
            }
            n = Math.max(n, output.getCount(name));
        }
        // An output with no names adds no row, though the bag is still reset.
        for (int i = 0; i < n; i++) {
            PropertyBag row = new PropertyBag();
            for (String name : output.getNames()) {
                // A name with exactly one value repeats in every row; others take their i-th
                // value, null past their end.
                row.set(name, output.getCount(name) == 1 ? output.get(name) : output.getAt(name, i));
            }
            rows.add(row);
        }
        output = new PropertyBag();
    }

    /** Adds one output row with these values. */
    public void emit(Map<String, String> values) {
        // Discards anything already set on the current row.
        output.clear();
        for (Map.Entry<String, String> e : values.entrySet()) {
            output.set(e.getKey(), e.getValue());
        }
        commit();
    }

    public List<String> getColumnNames() {
        return columns;
    }

    public List<PropertyBag> getRows() {
        return rows;
    }

    /**
     * Runs the operation that the arguments' operationName names, in a session of its own; its rows go to the callback.
     */
    public void run(QueryBuilderFactory router, PropertyBag args, OperationCallback callback, PropertyBag opts)
            throws HttpException {
        // The child gets its own arguments, options and rows.
        OperationContext child = new OperationContext(connection, args, opts);
        // Only attributes are shared, so objects the child sets are visible here afterwards.
        child.attributes = attributes;
        OperationRequest req = new OperationRequest(child, null);
        router.execute(connection, null, req).run(connection, child, req);
        // Rows reach the callback only after the whole run has finished. If the run throws, none
        // are delivered.
        for (PropertyBag row : child.rows) {
            callback.onRow(row);
        }
    }
}
