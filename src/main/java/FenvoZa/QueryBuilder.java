package FenvoZa;

/** A SELECT built in code: FROM, the select list, WHERE and LIMIT; based on another SELECT when one is given. */
public class QueryBuilder extends SelectStatement {
    public QueryBuilder(SelectStatement base) {
        if (base != null) {
            setTable(base.getTable());
            setCriteria(base.getCriteria());
            columns.addAll(base.getColumns());
            setLimit(base.getLimit());
        }
    }

    public void setFrom(TableReference table) {
        setTable(table);
    }

    public void setSelectList(SelectList items) {
        columns.clear();
        columns.addAll(items);
    }

    public void setWhere(Condition condition) {
        setCriteria((SqlNode) condition);
    }
}
