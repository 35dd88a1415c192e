package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** INSERT, UPSERT, UPDATE, DELETE and GETDELETED through MarketoOperations.execute against the Marketo stand-in. */
class WriteJobsTest {
   static MarketoConnection conn;

   @BeforeAll
   static void start() throws Exception {
      StartCoreTest.startStub();
      conn = connect();
   }

   @AfterAll
   static void stop() {
      StartCoreTest.stopStub();
   }

   static MarketoConnection connect(String... more) throws HttpException {
      Map<String, String> props = new HashMap<String, String>(Map.of("url", StartCoreTest.url, "OAuthClientID", "stub-client", "OAuthClientSecret", "stub-secret"));
      for (int i = 0; i < more.length; i += 2) props.put(more[i], more[i + 1]);
      return new MarketoConnection(props, new OperationRouter());
   }

   static List<vse> run(MarketoConnection c, String sql) throws Exception {
      return MarketoOperations.execute(c, ParsedQuery.parse(sql).getStatement()).getRows();
   }

   /** A column of the leads a SELECT on the connection returns. */
   static List<String> select(String column, String where) throws Exception {
      return run(conn, "SELECT " + column + " FROM Leads WHERE " + where).stream().map(r -> r.get(column)).collect(Collectors.toList());
   }

   @Test
   void insertOneLead() throws Exception {
      List<vse> rows = run(conn, "INSERT INTO Leads (Email, FirstName) VALUES ('bo@example.com', 'Bo')");
      assertEquals("true", rows.get(0).get("Success"));
      assertEquals(List.of(rows.get(0).get("Id")), select("Id", "Email = 'bo@example.com' AND FirstName = 'Bo'"));
   }

   @Test
   void insertThreeRows() throws Exception {
      List<vse> rows = run(conn, "INSERT INTO Leads (Email, LastName) VALUES ('t1@example.com', 'One'), ('t2@example.com', 'Two'), ('t3@example.com', 'Three')");
      assertEquals(3, rows.size());
      assertEquals(List.of("One", "Two", "Three"), select("LastName", "Email IN ('t1@example.com', 't2@example.com', 't3@example.com') ORDER BY Id"));
   }

   @Test
   void upsertThroughImportJob() throws Exception {
      List<vse> rows = run(connect("UseBulkAPI", "true"), "UPSERT INTO Leads (Email, FirstName) VALUES ('u1@example.com', 'Una'), (NULL, 'Nemo')");
      assertEquals("true", rows.get(0).get("Success"));
      assertEquals("Value for required field 'email' not specified", rows.get(1).get("ErrorMessage"));
      assertEquals(List.of("Una"), select("FirstName", "Email = 'u1@example.com'"));
   }

   @Test
   void updateThenDeleteThenGetDeleted() throws Exception {
      String id = run(conn, "INSERT INTO Leads (Email, FirstName) VALUES ('cy@example.com', 'Cy')").get(0).get("Id");
      run(conn, "UPDATE Leads SET FirstName = 'Ann' WHERE Id = " + id);
      assertEquals(List.of("Ann"), select("FirstName", "Id = " + id));
      assertEquals("1", run(conn, "DELETE FROM Leads WHERE Id = " + id).get(0).get("AffectedRows"));
      assertEquals(List.of(), select("FirstName", "Id = " + id));
      assertTrue(run(conn, "GETDELETED FROM Leads").stream().anyMatch(r -> id.equals(r.get("Id"))));
   }

   @Test
   void rejectedRowsReportTheServiceReason() throws Exception {
      List<vse> rows = run(conn, "INSERT INTO Leads (Email) VALUES ('ada@example.com'), ('new1@example.com')");
      assertEquals(List.of("false", "Lead already exists"), List.of(rows.get(0).get("Success"), rows.get(0).get("ErrorMessage")));
      assertEquals("true", rows.get(1).get("Success"));
      HttpException e = assertThrows(HttpException.class, () -> run(conn, "UPDATE Leads SET FirstName = 'X' WHERE Id = 999999"));
      assertEquals("Lead not found", e.getMessage());
   }
}
