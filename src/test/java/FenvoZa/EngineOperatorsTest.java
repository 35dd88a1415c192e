package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class EngineOperatorsTest {
    static List<Row> rows(RowSet s) {
        List<Row> out = new ArrayList<>();
        s.forEach(out::add);
        return out;
    }

    @Test
    void cursorOperatorOpensFetchesAndRewrapsOnNewBatch() throws Exception {
        List<Row> data = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String v = "r" + i;
            // Each row is its own lambda, so rows compare by identity.
            data.add(n -> v);
        }
        AbstractCursorOperator op = new AbstractCursorOperator(null, "scan", null) {
            protected StreamCursor createCursor(QueryContext context) {
                return new StreamCursor(2, data.iterator());
            }

            protected RowSet openRows(Row key, StreamCursor cursor) {
                return cursor.next();
            }

            protected RowSet openRowsBackward(Row key, StreamCursor cursor) {
                return List.of(key)::iterator;
            }
        };
        // Before open the batch is 300; open takes the cursor's batch of 2.
        assertEquals(300, op.getCurrentBatch());
        op.open(null);
        assertEquals(2, op.getCurrentBatch());
        assertEquals(List.of(data.get(0), data.get(1)), rows(op.fetch(null)));
        StreamCursor wrapped = op.getCursor(50, 0);
        assertEquals(50, wrapped.getBatch());
        // The same batch and offset give back the same wrapped cursor.
        assertSame(wrapped, op.getCursor(50, 0));
        // With a batch of 50 the three rows left come in one fetch.
        assertEquals(data.subList(2, 5), rows(op.fetch(null)));
        assertEquals(List.of(data.get(4)), rows(op.fetchBackward(data.get(4))));
        ExpressionNode unbound = new ExpressionNode() {
            public SqlValue evaluate(RowContext row) {
                return null;
            }

            public boolean isResolved() {
                return false;
            }
        };
        ExpressionNode bound = row -> null;
        // Replacing null adds the child; the node is resolved only once every child is.
        op.replaceChild(null, unbound);
        assertFalse(op.isResolved());
        op.replaceChild(unbound, bound);
        assertEquals(List.of(bound), op.getChildren());
        assertTrue(op.isResolved());
    }

    @Test
    void conditionalFilterMarksAQueryOnASystemTable() throws Exception {
        SqlStatement q =
                QueryParser.parse("SELECT * FROM Leads l JOIN INFORMATION_SCHEMA.TABLES t ON l.Id = t.TABLE_NAME");
        assertEquals(new FilteredNode(q, q, true, false), new ConditionalFilter(q).createFilteredView(q));
        assertTrue(MetadataRows.isSystemQuery(q));
        assertFalse(MetadataRows.isSystemQuery(QueryParser.parse("SELECT * FROM Leads")));
    }
}
