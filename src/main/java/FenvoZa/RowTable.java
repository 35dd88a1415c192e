package FenvoZa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Rows with named, typed columns (java.sql.Types codes): what a TableSource gives and what a query returns. */
public class RowTable implements Iterable<Object[]>, RowCursor {
    private final String[] names;
    private final int[] types;
    private final Iterable<Object[]> rows;
    private int sortedKeys;

    public RowTable(String[] names, int[] types, Iterable<Object[]> rows) {
        this.names = names;
        this.types = types;
        this.rows = rows;
    }

    public String[] getColumnNames() {
        return names;
    }

    public int[] getColumnTypes() {
        return types;
    }

    /** How many leading items of the ORDER BY given to TableSource.scan the rows already follow (0: none). */
    public int getSortedKeys() {
        return sortedKeys;
    }

    public RowTable setSortedKeys(int sortedKeys) {
        this.sortedKeys = sortedKeys;
        return this;
    }

    public Iterable<Object[]> rows() {
        return rows;
    }

    @Override
    public Iterator<Object[]> iterator() {
        return rows.iterator();
    }

    public List<Object[]> toList() {
        List<Object[]> out = new ArrayList<>();
        rows.forEach(out::add);
        return out;
    }
}
