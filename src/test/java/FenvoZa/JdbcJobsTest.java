package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JDBC driver through DriverManager against the Marketo stand-in (stubs/MarketoStub.java). */
class JdbcJobsTest {
   static StubProcess stub;
   static String url;

   @BeforeAll
   static void startStub() throws Exception {
      stub = new StubProcess();
      // The URL ends with ";" so further properties can be appended directly.
      url = "jdbc:marketo:URL=" + stub.base + ";OAuthClientId=stub-client;";
   }

   @AfterAll
   static void stopStub() {
      // @AfterAll runs even when @BeforeAll threw, and then stub is null.
      if (stub != null) stub.process.destroy();
   }

   static Connection connect() throws SQLException {
      // The secret is quoted here; the unquoted "wrong" below must parse as well.
      return DriverManager.getConnection(url + "OAuthClientSecret='stub-secret'");
   }

   /**
    * This consumes the rest of the result set from its current position.
    */
   static List<String> column(ResultSet rs, String name) throws SQLException {
      List<String> values = new ArrayList<String>();
      while (rs.next()) values.add(rs.getString(name));
      return values;
   }

   @Test
   void connectAndTestConnection() throws Exception {
      try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery("EXEC TestConnection")) {
         assertTrue(rs.next());
         assertTrue(rs.getBoolean("Success"));
      }
   }

   @Test
   void getOAuthAccessTokenAsCallable() throws Exception {
      try (Connection c = connect(); CallableStatement cs = c.prepareCall("EXECUTE GetOAuthAccessToken")) {
         // true means the call produced a result set, not an update count.
         assertTrue(cs.execute());
         // The same value is read by position as the failure message, so a mismatch shows the
         // actual token.
         assertTrue(cs.getString("OAuthAccessToken").endsWith(":stub"), cs.getString(1));
         assertEquals(3599, cs.getInt("OAuthExpiresIn"));
      }
   }

   @Test
   void getTablesListsTablesAndViews() throws Exception {
      try (Connection c = connect()) {
         List<String> names = column(c.getMetaData().getTables(null, null, "%", null), "TABLE_NAME");
         assertTrue(names.containsAll(List.of("Leads", "Activities", "Activities_NewLead", "CustomObject_Car")),
            names.toString());
         // The name has no wildcard, so only an exact match counts, and Activities must be
         // reported as a VIEW.
         assertEquals(List.of("Activities"),
            column(c.getMetaData().getTables("CData", "Marketo", "Activities", new String[] { "VIEW" }), "TABLE_NAME"));
      }
   }

   @Test
   void getColumnsOfLeads() throws Exception {
      try (Connection c = connect(); ResultSet rs = c.getMetaData().getColumns(null, null, "Leads", "%")) {
         // This next() consumes the Id row, so column() below lists only the columns after Id.
         assertTrue(rs.next());
         assertEquals("Id", rs.getString("COLUMN_NAME"));
         assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
         assertEquals(List.of("Email", "FirstName", "LastName", "Company", "CreatedAt", "UpdatedAt", "Score",
            "LoyaltyTier__c", "City"), column(rs, "COLUMN_NAME"));
      }
   }

   @Test
   void selectColumnsAreTypedAsTheTableColumns() throws Exception {
      try (Connection c = connect();
         ResultSet rs = c.createStatement().executeQuery("SELECT Id, Email, CreatedAt FROM Leads WHERE Id = 1")) {
         // Column types are available from metadata before the first row is read.
         assertEquals(List.of(Types.INTEGER, Types.VARCHAR, Types.TIMESTAMP),
            List.of(rs.getMetaData().getColumnType(1), rs.getMetaData().getColumnType(2),
            rs.getMetaData().getColumnType(3)));
         assertTrue(rs.next());
         // An INTEGER column comes back as an Integer, not a Long.
         assertEquals(1, rs.getObject("Id"));
         assertTrue(rs.getObject("CreatedAt") instanceof java.sql.Timestamp);
      }
   }

   @Test
   void wrongSecretGivesTheServiceMessage() {
      SQLException e = assertThrows(SQLException.class,
         () -> DriverManager.getConnection(url + "OAuthClientSecret=wrong"));
      // The service's own message is passed through verbatim.
      assertEquals("Bad client credentials", e.getMessage());
   }

   @Test
   void preparedExecWithABoundParameter() throws Exception {
      try (Connection c = connect(); PreparedStatement ps = c.prepareStatement("EXEC ListColumns TableName = ?")) {
         ps.setString(1, "CustomObject_Car");
         assertEquals(List.of("MarketoGUID", "Vin", "Model", "Year", "LeadId"),
            column(ps.executeQuery(), "ColumnName"));
         ps.clearParameters();
         // Executing after clearParameters leaves the parameter unset and must fail with 07001.
         assertEquals("07001", assertThrows(SQLException.class, ps::executeQuery).getSQLState());
      }
   }

   @Test
   void badSqlAndUnknownPropertyAreSqlExceptions() throws Exception {
      try (Connection c = connect()) {
         // EXEC with no procedure name is a syntax error (42000).
         assertEquals("42000",
            assertThrows(SQLException.class, () -> c.createStatement().execute("EXEC")).getSQLState());
         assertEquals("42S02", assertThrows(SQLException.class,
            () -> c.createStatement().executeQuery("SELECT * FROM NoSuchTable")).getSQLState());
         assertEquals("42S22", assertThrows(SQLException.class,
            () -> c.createStatement().executeQuery("SELECT Nope FROM Leads WHERE Id = 1")).getSQLState());
      }
      // An unknown connection property is rejected at connect time, and the message names it.
      SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "NoSuchProperty=1"));
      assertTrue(e.getMessage().contains("NoSuchProperty"), e.getMessage());
   }
}
