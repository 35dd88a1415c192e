package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** A result whose rows a source pushes in (addRow) as it is read (next). */
public abstract class BaseResultSet {
    private final ObservableResultSet source;
    private final Object context;
    private final List<Object[]> rows = new ArrayList<Object[]>();

    protected BaseResultSet(ObservableResultSet source, Object context, boolean observe) {
        this.source = source;
        this.context = context;
    }

    public ObservableResultSet getSource() {
        return source;
    }

    public Object getContext() {
        return context;
    }

    protected void addRow(Object[] row) {
        rows.add(row);
    }

    /** The rows read so far. */
    public List<Object[]> getRows() {
        return rows;
    }

    public abstract FieldDef[] getColumns();

    public abstract boolean next() throws Exception;
}
