package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import org.junit.jupiter.api.Test;

class EngineDecimalTest {
    /**
     * A context without variables, since nothing here looks a name up.
     */
    private final EvalContext cx = new EvalContext() {
        public Object getValue(String name) {
            return null;
        }

        public void setValue(String name, Object value) {
        }
    };

    @Test
    void decimalLiteralTakesPrecisionAndScaleFromItsDigits() throws Exception {
        // 17 digits before the point and 2 after give precision 19 and scale 2. 3 is
        // java.sql.Types.DECIMAL.
        BigDecimal d = new BigDecimal("12345678901234567.89");
        DecimalValueType node = new DecimalValueType(new LiteralValue(d));
        TypeInfo t = node.getTypeInfo(cx);
        assertEquals(List.of(3, 19, 2), List.of(t.sqlType, t.precision, t.scale));
        assertEquals(d, node.evaluate(cx, null));
        assertTrue(node.isConstant());
    }

    @Test
    void powerOfADecimalLiteralKeepsTheLiteralsScale() throws Exception {
        List<Expression> args = List.of(new LiteralExpression(new BigDecimal("2.5")), new LiteralExpression(2));
        // 2.5^2 is 6.25. The result keeps the literal's single decimal and rounds up to 6.3.
        // BigDecimal.equals also compares scale, so 6.30 would fail.
        assertEquals(new BigDecimal("6.3"), new PowerFunction(null, args).evaluate(cx, (RowCursor) null));
    }

    @Test
    void editableFieldDescribesItselfAsAColumn() {
        RecordSource src = new RecordSource() {
        };
        EditableField f = new EditableField("Name", null, src) {
            public String getColumnType() {
                return "decimal";
            }

            public String getColumnLabel() {
                return "Lead name";
            }

            public boolean isPrimarySort() {
                return false;
            }

            public boolean isSecondarySort() {
                return false;
            }

            public void bind(EvalContext context) {
            }

            public Object evaluate(Row row) {
                return null;
            }
        };
        // The ordinal is stored as text, and the length is 16 though the field sets none. The
        // column is read-only and not a key.
        ColumnInfo c = f.createColumnInfo(3, 0);
        assertEquals(List.of("Name", "decimal", 3, "Lead name", "3", 16),
                List.of(c.getName(), c.getTypeName(), c.getDataType(),
                c.getProperty("Label"), c.getProperty("Ordinal"), c.getLength()));
        assertTrue(c.isReadOnly() && !c.isKey());
        assertSame(src, f.getSource());
    }
}
