package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.logging.*;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErrorsJobsTest {
    @Test
    void errorsReachCallerAsSQLException() {
        // An HTTP failure brings no SQL state of its own, so it must come out as the general state
        // HY000 with the service text unchanged.
        SQLException s =
                DriverError.FACTORY.translate(DriverError.of(new HttpException("601", "Access token invalid")));
        assertEquals("HY000 Access token invalid", s.getSQLState() + " " + s.getMessage());
        // The bundle fills {0} and ends the message with a period, hence "'X'." in the expected
        // text.
        SQLException q = DriverError.FACTORY.translate(new DriverError("42S02",
                SqlMessageBundle.format("Invalid object name '{0}'", "X"), null));
        assertEquals("42S02 Invalid object name 'X'.", q.getSQLState() + " " + q.getMessage());
        // The subclass is part of the contract: a wrapped code 606 must arrive as
        // SQLTransientException, not a plain SQLException.
        SQLException t =
                DriverError.FACTORY.translate(DriverError.of(SqlExceptions.wrap(new ErrorInfo(606, "Rate limit"))));
        assertTrue(t instanceof SQLTransientException);
        assertEquals("Rate limit", t.getMessage());
    }

    @Test
    void logfileLines(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("m.log");
        // Verbosity 2 with module "Query": the call at level 3 is too fine and the "Auth" call is
        // another module, so exactly one line reaches the file.
        Logger2 log = LogDriver.open("c", f.toString(), "2", "Query");
        log.log(1, "Query", "Executed query: [{0}]", "SELECT 1");
        log.log(3, "Query", "too fine");
        log.log(1, "Auth", "other module");
        List<String> lines = Files.readAllLines(f);
        assertEquals(1, lines.size());
        // A written line holds the level in brackets and the filled-in message, with a period
        // added after it.
        assertTrue(lines.get(0).endsWith(" [1] Executed query: [SELECT 1]."), lines.get(0));
        // Opening a directory as the log file does not fail; the first write throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> LogDriver.open("c", dir.toString(), "1", null).log("x"));
    }

    @Test
    void javalogLevels() {
        List<LogRecord> got = new ArrayList<>();
        Logger jul = Logger.getLogger("marketo");
        jul.setLevel(Level.ALL);
        Handler h = new StreamHandler() {
            public void publish(LogRecord r) { got.add(r); }
        };
        jul.addHandler(h);
        Logger2 log = LogDriver.open("c", "JAVALOG://marketo", "3", null);
        log.log(0, null, "Error: {0}", "boom");
        log.log(3, null, "Args: [{0}].", "a");
        log.log(4, null, "hidden");
        LogDriver.open("c", "JAVASYNCLOG://marketo", "1", null).log("sync");
        jul.removeHandler(h);
        // Levels map 0 to WARNING, 3 to FINE and 1 to INFO. The INFO record comes from the
        // JAVASYNCLOG logger, so it reaches the same handler in call order.
        assertEquals(List.of(Level.WARNING, Level.FINE, Level.INFO), got.stream().map(LogRecord::getLevel).toList());
        assertEquals("Error: boom", got.get(0).getMessage());
        // The connection name given to open appears as the record's source method.
        assertEquals("c", got.get(0).getSourceMethodName());
        assertEquals("ExampleVendor", got.get(2).getSourceClassName());
    }

    @Test
    void javalogConnectionDeliversTheQueryTrace() throws Exception {
        StubProcess stub = new StubProcess();
        List<String> got = new ArrayList<>();
        Logger jul = Logger.getLogger("marketotrace");
        jul.setLevel(Level.ALL);
        Handler h = new StreamHandler() {
            public void publish(LogRecord r) { got.add(r.getMessage()); }
        };
        jul.addHandler(h);
        try (Connection c = DriverManager.getConnection("jdbc:marketo:URL=" + stub.base + ";OAuthClientId=stub-client;"
                + "OAuthClientSecret=stub-secret;Logfile=JAVALOG://marketotrace;Verbosity=3;")) {
            // next() forces the query to run, so the trace is logged before the connection closes.
            c.createStatement().executeQuery("SELECT Id FROM Leads WHERE Email = 'ann@example.com'").next();
        } finally {
            // The logger is global to the JVM, so the handler must come off even when the query
            // fails.
            jul.removeHandler(h);
            stub.process.destroy();
        }
        String trace = "QueryRunner tracing: table [Leads]: WHERE [Email] = 'ann@example.com'";
        assertTrue(got.stream().anyMatch(m -> m.contains(trace)), got.toString());
    }

    @Test
    void licenceIsInactive() {
        // Exact text, including the newline and two-space indent.
        assertEquals("{\n  \"active\": false\n}", LicenseInfo.getLicenseJson());
    }
}
