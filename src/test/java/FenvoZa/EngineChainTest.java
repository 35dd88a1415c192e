package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ChainedStatement: a statement run after the one it wraps, on the stand-in; the rows of both reach one callback. */
class EngineChainTest {
    static MarketoConnection conn;

    @BeforeAll
    static void start() throws Exception {
        // The stub must be running before connect is called.
        StartCoreTest.startStub();
        conn = WriteJobsTest.connect();
    }

    @AfterAll
    static void stop() {
        StartCoreTest.stopStub();
    }

    /**
     * The new statement wraps first and runs after it; a null first starts a chain.
     */
    static StatementChain chain(StatementChain first, String sql) throws Exception {
        return new ChainedStatement(first, new ChainContext(conn, QueryParser.parse(sql)));
    }

    @Test
    void insertThenSelectSeesTheLead() throws Exception {
        OperationCallback cb = new OperationCallback();
        chain(chain(null, "INSERT INTO Leads (Email, FirstName) VALUES ('chain@example.com', 'Chain')"),
                "SELECT FirstName FROM Leads WHERE Email = 'chain@example.com'").run(cb);
        // The insert adds one row reporting Success, then the select adds the lead, both to one
        // callback and in that order.
        assertEquals(2, cb.getRows().size());
        assertEquals("true", cb.getRows().get(0).get("Success"));
        assertEquals("Chain", cb.getRows().get(1).get("FirstName"));
    }

    @Test
    void failingFirstStatementStopsTheChain() throws Exception {
        OperationCallback cb = new OperationCallback();
        // The first statement fails, so the select, which would return rows, never runs and the
        // callback stays empty.
        StatementChain c = chain(chain(null, "SELECT Id FROM NoSuchTable"), "SELECT Id FROM Leads");
        assertThrows(HttpException.class, () -> c.run(cb));
        assertEquals(0, cb.getRows().size());
    }
}
