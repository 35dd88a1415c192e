package FenvoZa;

import java.util.List;

/** A single SELECT (no set operation) that the rewriters change. */
public class SimpleSelect extends Select {
    public SimpleSelect(TableReference from) {
        setTable(from);
    }

    public SimpleSelect(SelectStatement s) {
        copyFrom(s);
    }

    /** The engine's SELECT has no WINDOW clause. */
    public Object getWindowClause() {
        return null;
    }

    /** A DISTINCT select list is the select's one unique key. */
    public KeyList getUniqueKeys() {
        KeyList keys = new KeyList();
        if (isDistinct()) {
            java.util.List<String> key = new java.util.ArrayList<>();
            getSelectList().forEach(n -> key.add(n.getColumnName()));
            keys.add(key);
        }
        return keys;
    }

    @Override
    public ExprList<SqlNode> getSelectList() {
        ExprList<SqlNode> l = new ExprList<>();
        l.addAll(super.getSelectList());
        return l;
    }

    public void setSelectList(List<? extends ColumnItem> items) {
        getColumns().clear();
        getColumns().addAll(items);
    }

    public void setLimit(LiteralValue limit) {
        setLimit(new LiteralExpression(limit.getValue()));
    }

    /**
     * The options; when they describe another SELECT, that SELECT becomes this one's inline FROM, named as its target.
     */
    public void setOptions(QueryInfo info) {
        options = info;
        if (info.getSelect() != this) {
            TableReference t = info.getTarget();
            setTable(new TableReference(null, null, null, info.getSelect(),
                    t == null ? "NESTED_QUERY_mq1234567890" : t.getReferenceName()));
        }
    }

    @Override
    public SimpleSelect clone() {
        return new SimpleSelect(this);
    }
}
