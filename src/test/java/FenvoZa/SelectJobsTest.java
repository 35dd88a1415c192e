package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SELECT over REST against the stand-in (300 generated leads, their activities), pages of 50 rows. */
class SelectJobsTest {
   static StubProcess stub;
   static MarketoConnection conn;
   static String base;

   @BeforeAll
   static void start() throws Exception {
      stub = new StubProcess();
      base = stub.base;
      conn = new MarketoConnection(Map.of("url", base, "OAuthClientID", "stub-client",
         "OAuthClientSecret", "stub-secret", "PageSize", "50"), new OperationRouter());
   }

   @AfterAll
   static void stop() {
      if (stub != null) stub.process.destroy();
   }

   /** As the JDBC layer runs a SELECT: QueryRunner over the Marketo tables. */
   static List<Object[]> select(String sql) throws Exception {
      return new QueryRunner(new MarketoTableSource(conn), null).execute(sql).toList();
   }

   @Test
   void leadByEmail() throws Exception {
      List<vse> rows = MarketoOperations.execute(conn, QueryParser.parse("SELECT Id, Email FROM Leads WHERE Email = 'ann@example.com'")).getRows();
      assertEquals(1, rows.size());
      assertEquals("101", rows.get(0).get("Id"));
      assertEquals("ann@example.com", rows.get(0).get("email"));
   }

   @Test
   void severalPagesGiveEveryRowOnce() throws Exception {
      List<Object[]> rows = select("SELECT Id FROM Leads WHERE LoyaltyTier__c = 'gold'");
      HashSet<Object> ids = new HashSet<>();
      rows.forEach(r -> ids.add(r[0]));
      assertEquals(101, rows.size()); // ada (1) and every third generated lead: more than two pages of 50
      assertEquals(101, ids.size());
   }

   @Test
   void activitiesOfATypeAfterADate() throws Exception {
      List<Object[]> rows = select("SELECT * FROM Activities_NewLead WHERE ActivityDate >= '2026-01-01T00:00:00Z'");
      assertEquals(116, rows.size()); // one New Lead a day from 2025-07-01 for 300 leads: 2026-01-01 .. 2026-04-26
      for (Object[] r : rows) assertTrue(r[2].toString().startsWith("2026-"), r[2].toString());
   }

   @Test
   void activitiesWithAnEndDateStopAfterThePagePastIt() throws Exception {
      int before = stub.requests("/rest/v1/activities.json");
      List<Object> ids = new ArrayList<>();
      select("SELECT ActivityId FROM Activities WHERE ActivityDate >= '2025-07-01' AND ActivityDate < '2025-07-03'")
         .forEach(r -> ids.add(r[0]));
      assertEquals("[5000, 5001, 5002]", ids.toString()); // 07-01 10:00 and 11:00, 07-02 10:00
      assertEquals(before + 1, stub.requests("/rest/v1/activities.json")); // the first page of 50 passes 07-03
   }

   @Test
   void columnTheApiCannotFilterIsAppliedToTheRows() throws Exception {
      List<Object[]> rows = select("SELECT Id, FirstName FROM Leads WHERE LoyaltyTier__c = 'gold' AND FirstName = 'Dee'");
      List<Object> ids = new ArrayList<>();
      rows.forEach(r -> ids.add(r[0]));
      assertEquals(13, rows.size(), ids.toString());
      for (Object[] r : rows) assertEquals("Dee", r[1]);
   }

   @Test
   void unknownColumnIsAnSqlExceptionNamingIt() {
      Exception e = assertThrows(Exception.class, () -> select("SELECT Id FROM Leads WHERE Colour = 'red'"));
      SQLException s = e instanceof SQLException ? (SQLException) e : DriverError.FACTORY.translate(DriverError.of(e));
      assertTrue(s.getMessage().contains("Colour"), s.getMessage());
   }

   @Test
   void leadsWithoutAFilterAreReadByTheIdsTheirNewLeadActivitiesList() throws Exception {
      Object[] r = select("SELECT COUNT(*), MIN(Id), MAX(Id), SUM(Id) FROM Leads").get(0);
      assertEquals("[303, 1, 400, 75156]", List.of(r).toString()); // ada, alan, grace and the 300 generated leads
   }

   @Test
   void maxIdReadsOnePageOfLeads() throws Exception {
      int before = stub.requests("/rest/v1/leads.json");
      assertEquals("400", select("SELECT MAX(Id) FROM Leads").get(0)[0].toString());
      assertEquals(before + 1, stub.requests("/rest/v1/leads.json"));
   }

   @Test
   void leadsConditionTheApiCannotTakeIsAppliedToTheRelationsLeads() throws Exception {
      RowTable t = new QueryRunner(new MarketoTableSource(conn), null).execute("SELECT Email AS e, Id FROM Leads WHERE Id < 4 ORDER BY e DESC");
      assertEquals("[e, Id]", List.of(t.getColumnNames()).toString());
      List<Object> ids = new ArrayList<>();
      t.forEach(r -> ids.add(r[1]));
      assertEquals("[3, 2, 1]", ids.toString()); // grace, alan, ada
   }

   @Test
   void queryTraceGoesToTheLogfileAtVerbosityThree() throws Exception {
      java.nio.file.Path f = java.nio.file.Files.createTempFile("trace", ".log");
      conn.setProperty("Logfile", f.toString());
      conn.setProperty("Verbosity", "3");
      try {
         MarketoOperations.execute(conn, QueryParser.parse("SELECT Id FROM Leads WHERE Email = 'ann@example.com'"));
      } finally {
         conn.setProperty("Logfile", "");
         conn.setProperty("Verbosity", "1");
      }
      String log = java.nio.file.Files.readString(f);
      assertTrue(log.contains("QueryRunner tracing: table [Leads]: WHERE [Email] = 'ann@example.com'"), log);
   }

   @Test
   void leadsWithoutAServerSideFilterNorActivityPermissionNameTheFiltersTheyTake() {
      conn.setProperty("ProviderPermissions", "Leads");
      try {
         Exception e = assertThrows(Exception.class, () -> select("SELECT Id FROM Leads WHERE FirstName = 'Ann'"));
         assertTrue(e.getMessage().contains("requires at least 1 server-side filter") && e.getMessage().contains("[Id, Email, LoyaltyTier__c]"), e.getMessage());
      } finally {
         conn.setProperty("ProviderPermissions", "All");
      }
   }

   @Test
   void selectWithoutATableRunsInTheEngine() throws Exception {
      vse r = MarketoOperations.execute(conn, QueryParser.parse("SELECT ACOS(1), CONCAT('a', 'b') AS ab")).getRows().get(0);
      assertEquals("0.0", r.get("ACOS"));
      assertEquals("ab", r.get("ab"));
   }

   @Test
   void oneFieldQueryLearnsItsColumnOnceWithoutRows() throws Exception {
      SelectStatement q = (SelectStatement) QueryParser.parse("SELECT LeadId FROM Activities_NewLead");
      TableMetadata table = new TableMetadata("Activities_NewLead");
      table.setTableInfo(new QueryTableInfo(q));
      ActivityQueryResolver resolver = new ActivityQueryResolver(table);
      FieldQuery f = resolver.resolve(new MetadataQuery(conn, q, new FieldDef[0]));
      assertEquals("LeadId", f.getColumn().getName());
      assertEquals(4, f.getColumn().getDataType());
      assertTrue(f == resolver.resolve(null));
   }
}
