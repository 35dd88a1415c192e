package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
      // Pages of 50 force the larger queries below across several requests.
      conn = new MarketoConnection(Map.of("url", base, "OAuthClientID", "stub-client",
         "OAuthClientSecret", "stub-secret", "PageSize", "50"), new OperationRouter());
   }

   @AfterAll
   static void stop() {
      if (stub != null) stub.process.destroy();
   }

   /** As the JDBC layer runs a SELECT: QueryRunner over the Marketo tables. */
   static List<Object[]> select(String sql) throws Exception {
      // Runs the query as the JDBC layer does, with paging and client-side filtering included.
      return new QueryRunner(new MarketoTableSource(conn), null).execute(sql).toList();
   }

   @Test
   void leadByEmail() throws Exception {
      List<PropertyBag> rows = MarketoOperations.execute(conn,
         QueryParser.parse("SELECT Id, Email FROM Leads WHERE Email = 'ann@example.com'")).getRows();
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
      // One more request means paging stopped once a page passed the end date.
      assertEquals(before + 1, stub.requests("/rest/v1/activities.json")); // the first page of 50 passes 07-03
   }

   @Test
   void columnTheApiCannotFilterIsAppliedToTheRows() throws Exception {
      List<Object[]> rows =
         select("SELECT Id, FirstName FROM Leads WHERE LoyaltyTier__c = 'gold' AND FirstName = 'Dee'");
      List<Object> ids = new ArrayList<>();
      rows.forEach(r -> ids.add(r[0]));
      assertEquals(13, rows.size(), ids.toString());
      for (Object[] r : rows) assertEquals("Dee", r[1]);
   }

   @Test
   void unknownColumnIsAnSqlExceptionNamingIt() {
      Exception e = assertThrows(Exception.class, () -> select("SELECT Id FROM Leads WHERE Colour = 'red'"));
      // The failure may arrive wrapped in another exception; translation gives the SQLException a
      // JDBC caller would see.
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
      // Exactly one request: MAX(Id) must not page through every lead.
      assertEquals(before + 1, stub.requests("/rest/v1/leads.json"));
   }

   @Test
   void leadsConditionTheApiCannotTakeIsAppliedToTheRelationsLeads() throws Exception {
      RowTable t = new QueryRunner(new MarketoTableSource(conn), null)
         .execute("SELECT Email AS e, Id FROM Leads WHERE Id < 4 ORDER BY e DESC");
      assertEquals("[e, Id]", List.of(t.getColumnNames()).toString());
      List<Object> ids = new ArrayList<>();
      t.forEach(r -> ids.add(r[1]));
      assertEquals("[3, 2, 1]", ids.toString()); // grace, alan, ada
   }

   @Test
   void queryTraceGoesToTheLogfileAtVerbosityThree() throws Exception {
      java.nio.file.Path f = java.nio.file.Files.createTempFile("trace", ".log");
      // conn is shared, so logging is undone in finally before other tests run.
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
      // The permission narrows what the shared connection may read; finally restores "All" for the
      // other tests.
      conn.setProperty("ProviderPermissions", "Leads");
      try {
         Exception e = assertThrows(Exception.class, () -> select("SELECT Id FROM Leads WHERE FirstName = 'Ann'"));
         assertTrue(e.getMessage().contains("requires at least 1 server-side filter")
            && e.getMessage().contains("[Id, Email, LoyaltyTier__c]"), e.getMessage());
      } finally {
         conn.setProperty("ProviderPermissions", "All");
      }
   }

   @Test
   void selectWithoutATableRunsInTheEngine() throws Exception {
      PropertyBag r = MarketoOperations.execute(conn,
         QueryParser.parse("SELECT ACOS(1), CONCAT('a', 'b') AS ab")).getRows().get(0);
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
      // The column is learned once and kept: a second resolve, even without a query, returns the
      // same object.
      assertTrue(f == resolver.resolve(null));
   }

   /** COUNT(*) of each table the stand-in holds records of is the number of records of its REST answer. */
   @Test
   void everyTableCountsTheRecordsOfItsRestAnswer() throws Exception {
      String token = token();
      // "|" splits each entry into the table or SQL and its REST path; split takes a regex, hence
      // the escape.
      String v1 = "|rest/v1/", asset = "|rest/asset/v1/", users = "|userservice/management/v1/users/";
      // Tables the API reads only by id or GUID get the same ids in the SQL and in filterValues,
      // so both sides count the same records.
      String id = ".json?filterType=id&filterValues=1,2", guid = ".json?filterType=marketoGUID&filterValues=";
      String[] tables = { "ActivityTypes" + v1 + "activities/types", "Campaigns" + v1 + "campaigns",
         "Lists" + v1 + "lists", "CustomObject_Car" + v1 + "customobjects/car_c",
         "LeadPartitions" + v1 + "leads/partitions", "Companies WHERE Id IN (1, 2)" + v1 + "companies" + id,
         "SalesPersons WHERE Id IN (1, 2)" + v1 + "salespersons" + id,
         "NamedAccounts WHERE MarketoGUID IN ('na-1', 'na-2')" + v1 + "namedaccounts" + guid + "na-1,na-2",
         "Opportunities WHERE MarketoGUID IN ('o-1', 'o-2')" + v1 + "opportunities" + guid + "o-1,o-2",
         "OpportunityRoles WHERE MarketoGUID IN ('r-1')" + v1 + "opportunities/roles" + guid + "r-1",
         "EmailTemplates" + asset + "emailTemplates", "Emails" + asset + "emails", "Files" + asset + "files",
         "Folders" + asset + "folders", "Forms" + asset + "forms", "LandingPages" + asset + "landingPages",
         "Programs" + asset + "programs", "SmartCampaigns" + asset + "smartCampaigns",
         "SmartLists" + asset + "smartLists", "Snippets" + asset + "snippets", "StaticLists" + asset + "staticLists",
         "Tags" + asset + "tagTypes", "Users" + users + "allusers", "Workspaces" + users + "workspaces" };
      for (String t : tables) {
         String[] p = t.split("\\|");
         // Paths without their own query get a page size of 200 so the whole answer comes in one
         // request.
         String path = p[1].contains("?") ? p[1] : p[1] + ".json?maxReturn=200&pageSize=200";
         Object rest = JsonPathReader.read(get(path, token));
         // Some answers are an object with a result list, others a bare list.
         int records = ((List<?>) (rest instanceof Map ? ((Map<?, ?>) rest).get("result") : rest)).size();
         // Guards against both counts being zero and matching vacuously.
         assertTrue(records > 0, p[0]);
         assertEquals(records, ((Number) select("SELECT COUNT(*) FROM " + p[0]).get(0)[0]).intValue(), p[0]);
      }
   }

   static String token() throws Exception {
      return (String) ((Map<?, ?>) JsonPathReader.read(get("identity/oauth/token?grant_type=client_credentials"
            + "&client_id=stub-client&client_secret=stub-secret", null))).get("access_token");
   }

   /** The records of a REST answer of the stand-in (none when it has no result). */
   static List<?> result(String path, String token) throws Exception {
      Object records = ((Map<?, ?>) JsonPathReader.read(get(path, token))).get("result");
      return records == null ? List.of() : (List<?>) records;
   }

   /**
    * A table whose input the API takes by "=" only, read without it, is read once for each row of its related table
    * (that table with its own conditions, such as the templates' status): the records of those rows' REST answers.
    */
   @Test
   void tableWithoutItsInputIsReadForEachRowOfItsRelatedTable() throws Exception {
      String token = token(), asset = "rest/asset/v1/";
      int costs = 0, members = 0, usedBy = 0, contents = 0;
      for (Object p : result(asset + "programs.json", token)) {
         Object id = ((Map<?, ?>) p).get("id");
         // Costs sit in the program's single record; a program without them adds nothing.
         List<?> c = (List<?>) ((Map<?, ?>) result(asset + "program/" + id + ".json", token).get(0)).get("costs");
         costs += c == null ? 0 : c.size();
         members += result("rest/v1/programs/" + id + "/members.json?filterType=reachedSuccess"
               + "&filterValues=true,false", token).size();
      }
      for (Object t : result(asset + "emailTemplates.json", token)) {
         usedBy += result(asset + "emailTemplates/" + ((Map<?, ?>) t).get("id") + "/usedBy.json", token).size();
      }
      // maxDepth=9 reaches nested folders; each folderId is an object holding both id and type,
      // and the content request needs both.
      for (Object f : result(asset + "folders.json?maxDepth=9", token)) {
         Map<?, ?> folder = (Map<?, ?>) ((Map<?, ?>) f).get("folderId");
         contents += result(asset + "folder/" + folder.get("id") + "/content.json?type=" + folder.get("type"),
               token).size();
      }
      // Each count must be positive, or its equality below would prove nothing.
      assertTrue(costs > 0 && members > 0 && usedBy > 0 && contents > 0);
      assertEquals(costs, ((Number) select("SELECT COUNT(*) FROM ProgramCosts").get(0)[0]).intValue());
      assertEquals(members, ((Number) select("SELECT COUNT(*) FROM ProgramMembers").get(0)[0]).intValue());
      assertEquals(usedBy, ((Number) select("SELECT COUNT(*) FROM EmailTemplatesUsedBy").get(0)[0]).intValue());
      assertEquals(contents, ((Number) select("SELECT COUNT(*) FROM FolderContents").get(0)[0]).intValue());
   }

   /** WeeklyUsageStatistics: a row for each user of each day of the REST answer, none for the day alone. */
   @Test
   void weeklyStatisticsHaveARowForEachUserOfEachDay() throws Exception {
      int users = 0;
      for (Object day : result("rest/v1/stats/usage/last7days.json", token())) {
         users += ((List<?>) ((Map<?, ?>) day).get("users")).size();
      }
      assertTrue(users > 0);
      List<Object[]> rows = select("SELECT UserId FROM WeeklyUsageStatistics");
      assertEquals(users, rows.size());
      // Every row must come from a user entry; a day with no users adds no rows.
      assertTrue(rows.stream().allMatch(r -> r[0] != null));
   }

   static String get(String path, String token) throws Exception {
      // Paths here have no leading slash; they are appended to base as they are.
      HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
      // The token request alone goes without a bearer header.
      if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
      return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
   }

   /** Activities without a type are read with the types of ActivityTypes (the API requires types): those of each. */
   @Test
   void activitiesWithoutATypeAreReadWithTheTypesOfActivityTypes() throws Exception {
      // The leading space lets this follow either "AND" or "WHERE".
      String after = " ActivityDate >= '2026-04-01'";
      int each = 0;
      for (Object[] type : select("SELECT Id FROM ActivityTypes")) {
         String sql = "SELECT COUNT(*) FROM Activities WHERE ActivityTypeId = " + type[0] + " AND" + after;
         each += ((Number) select(sql).get(0)[0]).intValue();
      }
      assertTrue(each > 0);
      // The untyped total must equal the sum over every type.
      assertEquals(each, ((Number) select("SELECT COUNT(*) FROM Activities WHERE" + after).get(0)[0]).intValue());
   }
}
