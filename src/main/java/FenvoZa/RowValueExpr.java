package FenvoZa;

/**
 * Tuple value whose equality and hashing follow the case sensitivity of its context. Index changes
 * go to the target value when one is set.
 */
class RowValueExpr extends TupleValue {
    private FullContext context;
    public static String ROW_VALUE_TYPE = "ROWVALUE";

    public RowValueExpr(String name, SortColumn sortCol, FullContext ctx) {
        super(name, sortCol);
        context = ctx;
    }

    public RowValueExpr(FullContext ctx) {
        this("", null, ctx);
    }

    @Override
    public void setIndex(int newIndex) {
        if (getTarget() != null) {
            getTarget().setIndex(newIndex);
        } else {
            super.setIndex(newIndex);
        }
    }

    @Override
    public boolean equals(Object compare) {
        // Two values are equal when compareTo reports 0 under the context's rules. The argument
        // must be a CursorValue.
        return compareTo(
            (CursorValue) compare, context) == 0;
    }

    @Override
    public int hashCode() {
        int prime;
        int result;
        // In case-insensitive mode, string values are lowercased before hashing, and null columns
        // are skipped. That way "ABC" and "abc" hash alike, matching equals. Case-sensitive mode
        // keeps the inherited hash.
        if (!context.isCaseInsensitive()) {
            return super.hashCode();
        } else {
            prime = 31;
            result = 1;
            for (CursorValue col : this) {
                if (col == null) {
                    continue;
                }
                Object value = col.getValue();
                if (value instanceof String) {
                    value = ((String) value).toLowerCase();
                }
                result = prime * result + (value == null ? 0 : value.hashCode());
            }
            return result;
        }
    }
}
