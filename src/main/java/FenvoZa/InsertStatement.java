package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO table (columns) VALUES (row), (row) ... or INSERT INTO table (columns) SELECT ...; getColumns() holds the
 * columns with the values of the first row, getRows() all rows.
 */
public class InsertStatement extends SqlStatement {
    private final List<String> columnNames = new ArrayList<>();
    private final List<List<SqlNode>> rows = new ArrayList<>();
    private SelectStatement select;

    public InsertStatement(TableReference table) {
        this.table = table;
    }

    @Override
    public StatementType getType() {
        return StatementType.INSERT;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public List<List<SqlNode>> getRows() {
        return rows;
    }

    public SelectStatement getSelect() {
        return select;
    }

    public void setSelect(SelectStatement select) {
        this.select = select;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getType() + " INTO " + table + " (" + join(columnNames) + ")");
        if (select != null) {
            return sb.append(' ').append(select).toString();
        }
        sb.append(" VALUES ");
        for (List<SqlNode> r : rows) {
            sb.append(r == rows.get(0) ? "" : ", ").append('(').append(join(r)).append(')');
        }
        return sb.toString();
    }
}
