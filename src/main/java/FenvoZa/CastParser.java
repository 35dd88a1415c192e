package FenvoZa;

import java.sql.JDBCType;

/** Reads CAST(x, 'type'[, length]): the java.sql.Types code of the target type and its length (0 when not given). */
final class CastParser {
    private CastParser() {
    }

    static int[] readCastArgs(FunctionExpression cast) throws Exception {
        String type = String.valueOf(((SqlNode) cast.getArguments().get(1)).evaluate(null, null)).trim().toUpperCase();
        int code;
        try {
            code = JDBCType.valueOf(type).getVendorTypeNumber();
        } catch (IllegalArgumentException e) {
            code = ColumnInfo.sqlType(type);
        }
        Object length = cast.getArguments().size() > 2 ? ((SqlNode) cast.getArguments().get(2)).evaluate(null, null)
                : null;
        return new int[] {code, length instanceof Number ? ((Number) length).intValue() : 0};
    }
}
