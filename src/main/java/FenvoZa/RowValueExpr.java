package FenvoZa;

class RowValueExpr extends myd {
    private qce context;
    public static String ROW_VALUE_TYPE = "ROWVALUE";

    public RowValueExpr(String name, lce sortCol, qce ctx) {
        super(name, sortCol);
        context = ctx;
    }

    public RowValueExpr(qce ctx) {
        this("", null, ctx);
    }

    @Override
    public void b(int newIndex) {
        if (B() != null) {
            B().b(newIndex);
        } else {
            super.b(newIndex);
        }
    }

    @Override
    public boolean equals(Object compare) {
        return b(
            (CursorValue) compare, context) == 0;
    }

    @Override
    public int hashCode() {
        int prime;
        int result;
        if (!context.l()) {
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
