package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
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
      Map<String, String> props = new HashMap<String, String>(Map.of("url", StartCoreTest.url, "OAuthClientID",
            "stub-client", "OAuthClientSecret", "stub-secret"));
      for (int i = 0; i < more.length; i += 2) props.put(more[i], more[i + 1]);
      return new MarketoConnection(props, new OperationRouter());
   }

   /** A JDBC connection of the driver to the stand-in, with more properties ("Name=Value;"). */
   static Connection jdbc(String more) throws Exception {
      return DriverManager.getConnection("jdbc:marketo:URL=" + StartCoreTest.url
            + ";OAuthClientId=stub-client;OAuthClientSecret=stub-secret;" + more);
   }

   static List<PropertyBag> run(MarketoConnection c, String sql) throws Exception {
      return MarketoOperations.execute(c, ParsedQuery.parse(sql).getStatement()).getRows();
   }

   /** A column of the leads a SELECT on the connection returns. */
   static List<String> select(String column, String where) throws Exception {
      return run(conn, "SELECT " + column + " FROM Leads WHERE " + where).stream().map(r -> r.get(column))
            .collect(Collectors.toList());
   }

   @Test
   void insertOneLead() throws Exception {
      List<PropertyBag> rows = run(conn, "INSERT INTO Leads (Email, FirstName) VALUES ('bo@example.com', 'Bo')");
      assertEquals("true", rows.get(0).get("Success"));
      assertEquals(List.of(rows.get(0).get("Id")), select("Id", "Email = 'bo@example.com' AND FirstName = 'Bo'"));
   }

   @Test
   void insertThreeRows() throws Exception {
      List<PropertyBag> rows = run(conn, "INSERT INTO Leads (Email, LastName) "
            + "VALUES ('t1@example.com', 'One'), ('t2@example.com', 'Two'), ('t3@example.com', 'Three')");
      assertEquals(3, rows.size());
      assertEquals(List.of("One", "Two", "Three"),
            select("LastName", "Email IN ('t1@example.com', 't2@example.com', 't3@example.com') ORDER BY Id"));
   }

   @Test
   void upsertThroughImportJob() throws Exception {
      List<PropertyBag> rows = run(connect("UseBulkAPI", "true"),
            "UPSERT INTO Leads (Email, FirstName) VALUES ('u1@example.com', 'Una'), (NULL, 'Nemo')");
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
      List<PropertyBag> rows = run(conn, "INSERT INTO Leads (Email) VALUES ('ada@example.com'), ('new1@example.com')");
      assertEquals(List.of("false", "Lead already exists"),
            List.of(rows.get(0).get("Success"), rows.get(0).get("ErrorMessage")));
      assertEquals("true", rows.get(1).get("Success"));
      HttpException e = assertThrows(HttpException.class,
            () -> run(conn, "UPDATE Leads SET FirstName = 'X' WHERE Id = 999999"));
      assertEquals("Lead not found", e.getMessage());
   }

   @Test
   void upsertUpdatesAnExistingEmailAndCreatesANewOne() throws Exception {
      try (Connection c = jdbc(""); Statement st = c.createStatement()) {
         assertEquals(1, st.executeUpdate("UPSERT INTO Leads (Email, FirstName) VALUES ('ada@example.com', 'Ava')"));
         assertEquals(1, st.executeUpdate("UPSERT INTO Leads (Email, FirstName) VALUES ('up@example.com', 'Upton')"));
      }
      assertEquals(List.of("1"), select("Id", "Email = 'ada@example.com' AND FirstName = 'Ava'"));
      assertEquals(List.of("Upton"), select("FirstName", "Email = 'up@example.com'"));
   }

   @Test
   void updateAndDeleteWriteExactlyTheMatchingRows() throws Exception {
      List<String> ids = select("Id", "Score IN (42, 43) ORDER BY Id");
      try (Connection c = jdbc(""); Statement st = c.createStatement()) {
         assertEquals(ids.size(), st.executeUpdate("UPDATE Leads SET City = 'Tromso' WHERE Score IN (42, 43)"));
         assertEquals(ids, select("Id", "City = 'Tromso' ORDER BY Id"));
         assertEquals(2, st.executeUpdate("DELETE FROM Leads WHERE Id IN (" + ids.get(0) + ", " + ids.get(1) + ")"));
         assertEquals(ids.subList(2, ids.size()), select("Id", "Score IN (42, 43) ORDER BY Id"));
         String others = "DELETE FROM Leads WHERE City = 'Tromso' AND Id <> " + ids.get(2);
         assertEquals(ids.size() - 3, st.executeUpdate(others));
         assertEquals(1, st.executeUpdate("DELETE FROM Leads WHERE Email = 'lead" + ids.get(2) + "@example.com'"));
      }
      assertEquals(List.of(), select("Id", "Score IN (42, 43)"));
   }

   @Test
   void updateCountIsTheNumberOfRowsWritten() throws Exception {
      try (Connection c = jdbc(""); Statement st = c.createStatement()) {
         assertEquals(1, st.executeUpdate("INSERT INTO Leads (Email) VALUES ('ada@example.com'), ('n@example.com')"));
         ResultSet keys = st.getGeneratedKeys();
         assertTrue(keys.next());
         assertEquals("Lead already exists", keys.getString("ErrorMessage"));
      }
   }

   @Test
   void customObjectWritesReachTheStandIn() throws Exception {
      List<String> cars = new ArrayList<String>();
      try (Connection c = jdbc(""); Statement st = c.createStatement(); Connection bulk = jdbc("UseBulkAPI=true;")) {
         st.executeUpdate("INSERT INTO CustomObject_Car (Vin, Model, Year) VALUES ('VIN500', 'Polo', 2010)");
         st.executeUpdate("UPSERT INTO CustomObject_Car (Vin, Model) VALUES ('VIN001', 'Coupe')");
         assertEquals(2, bulk.createStatement().executeUpdate(
               "UPSERT INTO CustomObject_Car (Vin, Model, Year) VALUES ('VIN500', 'Golf', 2011), ('VIN6', 'Up', 12)"));
         st.executeUpdate("UPDATE CustomObject_Car SET Year = 2021 WHERE Vin = 'VIN001'");
         String older = "UPDATE CustomObject_Car SET Model = 'Golf GTI' WHERE Year > 2010 AND Year < 2020";
         assertEquals(1, st.executeUpdate(older));
         assertEquals(1, st.executeUpdate("DELETE FROM CustomObject_Car WHERE Year < 2000"));
         ResultSet rs = st.executeQuery("EXEC BulkExport Table='CustomObject_Car', Columns='Vin,Model,Year'");
         assertTrue(rs.next());
         String[] lines = rs.getString("FileData").split("\n"), header = lines[0].split(",");
         for (int i = 1; i < lines.length; i++) {
            Map<String, String> row = new HashMap<String, String>();
            for (int k = 0; k < header.length; k++) row.put(header[k], lines[i].split(",")[k]);
            cars.add(row.get("Vin") + " " + row.get("Model") + " " + row.get("Year"));
         }
      }
      assertEquals(List.of("VIN001 Coupe 2021", "VIN500 Golf GTI 2011"), cars);
   }

   /** The rows of a query, each its columns joined by spaces. */
   static List<String> rows(Statement st, String sql) throws Exception {
      List<String> out = new ArrayList<String>();
      ResultSet rs = st.executeQuery(sql);
      while (rs.next()) {
         StringBuilder row = new StringBuilder(rs.getString(1));
         for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row.append(' ').append(rs.getString(i));
         out.add(row.toString());
      }
      return out;
   }

   static String firstKey(Statement st) throws Exception {
      ResultSet keys = st.getGeneratedKeys();
      assertTrue(keys.next());
      return keys.getString("Id");
   }

   @Test
   void companyWritesReachTheStandIn() throws Exception {
      try (Connection c = jdbc(""); Statement st = c.createStatement(); Connection bulk = jdbc("UseBulkAPI=true;")) {
         String insert = "INSERT INTO Companies (ExternalCompanyId, Company) VALUES ('EXT-7', 'Acme'), ('EXT-1', 'X')";
         assertEquals(1, st.executeUpdate(insert));
         String acme = firstKey(st);
         String upsert = "UPSERT INTO Companies (ExternalCompanyId, Company) VALUES ";
         assertEquals(1, st.executeUpdate(upsert + "('EXT-8', 'Newco')"));
         String newco = firstKey(st);
         assertEquals(1, st.executeUpdate(upsert + "('EXT-2', 'Bletchley Park')"));
         assertEquals(2, st.executeUpdate("UPDATE Companies SET Industry = 'Tools' WHERE Id IN (1, " + acme + ")"));
         String all = " FROM Companies WHERE Id IN (1, 2, " + acme + ", " + newco + ")";
         List<String> want = List.of("1 EXT-1 Engines Ltd Tools", "2 EXT-2 Bletchley Park Research",
               acme + " EXT-7 Acme Tools", newco + " EXT-8 Newco null");
         assertEquals(want, rows(st, "SELECT Id, ExternalCompanyId, Company, Industry" + all));
         assertEquals(2, st.executeUpdate("DELETE FROM Companies WHERE Id IN (" + acme + ", " + newco + ")"));
         assertEquals(List.of("1", "2"), rows(st, "SELECT Id" + all));
         Exception e = assertThrows(Exception.class, () -> bulk.createStatement().executeUpdate(upsert + "('E9', '')"));
         assertTrue(e.getMessage().startsWith("Bulk UPSERT not supported for table Companies"), e.getMessage());
      }
   }

   /**
    * A lead added to a static list is among its members and the lead's lists; DELETE by the list alone (one column of
    * its two-column key) removes each member; LeadChangesFields lists the change of a lead's UPDATE.
    */
   @Test
   void staticListMembershipAndLeadChangesOfTheWrites() throws Exception {
      try (Connection c = jdbc(""); Statement st = c.createStatement()) {
         assertEquals(1, st.executeUpdate("INSERT INTO Leads (Email, City) VALUES ('lists@example.com', 'Oslo')"));
         String lead = firstKey(st), members = "SELECT LeadId FROM StaticListMembership WHERE ListId = 2";
         String add = "INSERT INTO StaticListMembership (ListId, LeadId) VALUES (2, " + lead + ")";
         assertEquals(1, st.executeUpdate(add));
         List<String> before = rows(st, members);
         assertTrue(before.contains(lead), before.toString());
         assertEquals(List.of("2 " + lead), rows(st, "SELECT ListId, LeadId FROM StaticListMembership WHERE LeadId = "
               + lead));
         assertEquals(before.size(), st.executeUpdate("DELETE FROM StaticListMembership WHERE ListId = 2"));
         assertEquals(List.of(), rows(st, members));
         assertEquals(1, st.executeUpdate("UPDATE Leads SET City = 'Bergen' WHERE Id = " + lead));
         String changes = "SELECT Name, OldValue, NewValue FROM LeadChangesFields WHERE LeadId = " + lead
               + " AND ActivityDate >= '" + java.time.LocalDate.now(java.time.ZoneOffset.UTC).minusDays(1) + "'";
         assertTrue(rows(st, changes).contains("city Oslo Bergen"), rows(st, changes).toString());
      }
   }

   /** Program members: INSERT with a status (a refused row not counted), UPDATE and DELETE of one member. */
   @Test
   void programMemberWritesReachTheStandIn() throws Exception {
      try (Connection c = jdbc(""); Statement st = c.createStatement()) {
         String members = "SELECT LeadId, StatusName, NurtureCadence FROM ProgramMembers WHERE ProgramId = 1002";
         assertEquals(1, st.executeUpdate("INSERT INTO ProgramMembers (ProgramId, LeadId, StatusName)"
               + " VALUES (1002, 1, 'Member'), (1002, 9999, 'Member')"));
         assertEquals(1, st.executeUpdate("UPDATE ProgramMembers SET NurtureCadence = 'paused'"
               + " WHERE ProgramId = 1002 AND LeadId = 1"));
         assertEquals(List.of("1 Member paused"), rows(st, members));
         assertEquals(1, st.executeUpdate("DELETE FROM ProgramMembers WHERE ProgramId = 1002 AND LeadId = 1"));
         assertEquals(List.of(), rows(st, members));
      }
   }

   /** Bulk UPSERT from a temp table in another column order: the rows' keys and program are read by column name. */
   @Test
   void bulkUpsertFromATempTableInAnotherColumnOrder() throws Exception {
      try (Connection c = jdbc("UseBulkAPI=true;JobPollingInterval=1;"); Statement st = c.createStatement();
            Connection rest = jdbc("")) {
         st.executeUpdate("INSERT INTO [Leads#TEMP] (Id, FirstName, Email) VALUES (901, 'Ola', 'ola@example.com'),"
               + " (902, 'Nemo', NULL)");
         assertEquals(1, st.executeUpdate("UPSERT INTO Leads (Email, FirstName, Id)"
               + " SELECT Email, FirstName, Id FROM [Leads#TEMP]"));
         st.executeUpdate("INSERT INTO [ProgramMembers#TEMP] (StatusName, LeadId, ProgramId)"
               + " VALUES ('Member', 2, 1001)");
         String imports = "/bulk/v1/program/1001/members/import.json";
         int before = StartCoreTest.stub.requests(imports);
         assertEquals(1, st.executeUpdate("UPSERT INTO ProgramMembers (ProgramId, LeadId, StatusName)"
               + " SELECT ProgramId, LeadId, StatusName FROM [ProgramMembers#TEMP]"));
         assertEquals(before + 1, StartCoreTest.stub.requests(imports));
         assertTrue(rows(rest.createStatement(), "SELECT LeadId, StatusName FROM ProgramMembers WHERE ProgramId = 1001")
               .contains("2 Member"));
      }
   }

   /** The user service's writes: a role of a user in a workspace added once and removed, a user's name changed. */
   @Test
   void userAndWorkspaceRoleWritesReachTheStandIn() throws Exception {
      try (Connection c = jdbc(""); Statement st = c.createStatement()) {
         String roles = "SELECT AccessRoleName, WorkspaceName FROM UserWorkspaceRoles"
               + " WHERE UserId = 'admin@stub.example'";
         List<String> before = rows(st, roles);
         String add = "INSERT INTO UserWorkspaceRoles (UserId, AccessRoleId, WorkspaceId)"
               + " VALUES ('admin@stub.example', 2, 1)";
         assertEquals(1, st.executeUpdate(add));
         List<String> more = new ArrayList<String>(before);
         more.add("API User EMEA");
         assertEquals(more, rows(st, roles));
         Exception e = assertThrows(Exception.class, () -> st.executeUpdate(add));
         assertEquals("Role 2 in workspace 1 is already assigned", e.getMessage());
         assertEquals(1, st.executeUpdate("DELETE FROM UserWorkspaceRoles WHERE UserId = 'admin@stub.example'"
               + " AND AccessRoleId = 2 AND WorkspaceId = 1"));
         assertEquals(before, rows(st, roles));
         assertEquals(1, st.executeUpdate("UPDATE Users SET LastName = 'Byron' WHERE UserId = 'admin@stub.example'"));
         assertEquals(List.of("Byron"), rows(st, "SELECT LastName FROM Users WHERE UserId = 'admin@stub.example'"));
      }
   }

   @Test
   void snippetWritesReachTheStandIn() throws Exception {
      try (Connection c = jdbc(""); Statement st = c.createStatement()) {
         assertEquals(1, st.executeUpdate("INSERT INTO Snippets (Name, Description, FolderId, FolderType)"
               + " VALUES ('Sig', 'new', 5, 'Folder')"));
         String id = firstKey(st), folder = rows(st, "SELECT Name FROM Folders WHERE Id = 5").get(0);
         assertEquals(1, st.executeUpdate("UPDATE Snippets SET Name = 'Sig 2' WHERE Id = " + id));
         String select = "SELECT Name, Description, FolderId, FolderName, Status FROM Snippets WHERE Id = " + id;
         assertEquals(List.of("Sig 2 new 5 " + folder + " draft"), rows(st, select));
         String rename = "UPDATE Snippets SET Name = 'Header' WHERE Id = " + id;
         Exception e = assertThrows(Exception.class, () -> st.executeUpdate(rename));
         assertEquals("snippet with name Header already exists", e.getMessage());
         assertEquals(1, st.executeUpdate("DELETE FROM Snippets WHERE Id = " + id));
         assertEquals(List.of(), rows(st, "SELECT Name FROM Snippets WHERE Id = " + id));
      }
   }
}
