package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The metadata part through the JDBC driver against the stand-in: DatabaseMetaData, INFORMATION_SCHEMA, the cache. */
class MetadataJobsTest {
    static StubProcess stub;
    static String base, url;

    @BeforeAll
    static void startStub() throws Exception {
        stub = new StubProcess();
        base = stub.base;
        // The trailing ";" lets metadataCache append cache properties.
        url = "jdbc:marketo:URL=" + base + ";OAuthClientId=stub-client;OAuthClientSecret='stub-secret';";
    }

    @AfterAll
    static void stopStub() {
        stub.process.destroy();
    }

    static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rs.next()) values.add(rs.getString(name));
        return values;
    }

    static int describeCalls() throws Exception {
        // The stub counts requests across the whole class, so callers compare differences rather
        // than absolute values.
        return stub.requests("/rest/v1/leads/describe2.json");
    }

    @Test
    void databaseMetaData() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("CData"), column(md.getCatalogs(), "TABLE_CAT"));
            assertEquals(List.of("Marketo"), column(md.getSchemas(null, "Mark%"), "TABLE_SCHEM"));
            assertEquals(List.of("Leads"), column(md.getTables("CData", "Marketo", "Leads", null), "TABLE_NAME"));
            List<String> cols = column(md.getColumns(null, null, "Leads", null), "COLUMN_NAME");
            assertTrue(cols.contains("Id") && cols.contains("Email"), cols.toString());
            assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, null, "Leads"), "COLUMN_NAME"));
            assertEquals(List.of("PK_Leads"), column(md.getIndexInfo(null, null, "Leads", true, false), "INDEX_NAME"));
            // "_" matches exactly one character, so "%Lead_" matches names ending in "Leads". The
            // names come back in alphabetical order.
            assertEquals(List.of("BulkExportLeads", "BulkImportLeads", "MergeLeads"),
                    column(md.getProcedures(null, null, "%Lead_"), "PROCEDURE_NAME"));
            // Parameters come back in declaration order, not sorted.
            assertEquals(List.of("LosingLeadId", "WinningLeadId", "MergeInCRM"),
                    column(md.getProcedureColumns(null, null, "MergeLeads", null), "COLUMN_NAME"));
        }
    }

    @Test
    void procedureColumnsCarryTypesAndResultColumns() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData md = c.getMetaData();
            List<String> cols = new ArrayList<String>(), params = new ArrayList<String>();
            ResultSet rs = md.getProcedureColumns(null, null, "ScheduleCampaign", "%");
            while (rs.next()) cols.add(rs.getString(4) + " " + rs.getInt("COLUMN_TYPE") + " " + rs.getInt("DATA_TYPE"));
            assertEquals(List.of("CampaignId 1 12", "RunAt 1 93", "CloneToProgramName 1 12", "TokenName 1 12",
                    "TokenValue 1 12", "Id 3 12"), cols);
            rs = c.createStatement().executeQuery("SELECT PARAMETER_NAME, PARAMETER_MODE, DATA_TYPE"
                    + " FROM INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_NAME = 'ScheduleCampaign'");
            while (rs.next()) params.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
            // The result column Id appears here as an OUT parameter.
            assertEquals(List.of("CampaignId IN VARCHAR", "RunAt IN TIMESTAMP", "CloneToProgramName IN VARCHAR",
                    "TokenName IN VARCHAR", "TokenValue IN VARCHAR", "Id OUT VARCHAR"), params);
            rs = md.getProcedureColumns(null, null, "TestConnection", null);
            // Success is a result column (COLUMN_TYPE 3), not a parameter.
            assertTrue(rs.next() && "Success".equals(rs.getString("COLUMN_NAME")) && rs.getInt("COLUMN_TYPE") == 3);
            assertEquals(List.of("GetOAuthAccessToken"),
                    column(md.getProcedures(null, null, "GetOAuth%"), "PROCEDURE_NAME"));
            rs = c.createStatement().executeQuery(
                    "SELECT ROUTINE_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME LIKE 'GetOAuth%'");
            assertEquals(List.of("GetOAuthAccessToken"), column(rs, "ROUTINE_NAME"));
        }
    }

    @Test
    void searchEscapeTakesUnderscoreAsIs() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData md = c.getMetaData();
            String e = md.getSearchStringEscape();
            List<String> all = column(md.getColumns(null, null, "CustomObject_Car", null), "COLUMN_NAME");
            assertEquals(5, all.size());
            // The escaped underscore matches only a literal "_", and this gives the same five
            // columns as the plain name.
            assertEquals(all, column(md.getColumns(null, null, "CustomObject" + e + "_Car", "%"), "COLUMN_NAME"));
            List<String> activities = new ArrayList<String>();
            for (String t : column(md.getTables(null, null, "%", null), "TABLE_NAME"))
                if (t.startsWith("Activities_")) activities.add(t);
            assertEquals(3, activities.size());
            // The escaped "_" followed by "%" matches names starting "Activities_" but not
            // "Activities" itself.
            assertEquals(activities, column(md.getTables(null, null, "Activities" + e + "_%", null), "TABLE_NAME"));
        }
    }

    @Test
    void informationSchema() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            ResultSet rs = c.createStatement()
                    .executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'Leads'");
            assertEquals(1, rs.getMetaData().getColumnCount());
            assertEquals(List.of("Leads"), column(rs, "TABLE_NAME"));
            rs = c.createStatement().executeQuery(
                    "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Leads' "
                    + "AND COLUMN_KEY = 'PRI'");
            assertEquals(List.of("Id"), column(rs, "COLUMN_NAME"));
            rs = c.createStatement()
                    .executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'Leads' OR "
                    + "TABLE_NAME = 'Activities' ORDER BY TABLE_NAME");
            assertEquals(List.of("Activities", "Leads"), column(rs, "TABLE_NAME"));
        }
    }

    @Test
    void unservedSystemTable() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            SQLException e = assertThrows(SQLException.class,
                    () -> c.createStatement().executeQuery("SELECT * FROM INFORMATION_SCHEMA.ENGINES"));
            assertTrue(e.getMessage().contains("is not supported") && e.getMessage().contains("ENGINES"),
                    e.getMessage());
            // The error code is fixed and must not change.
            assertEquals(393220, e.getErrorCode());
        }
    }

    @Test
    void metadataCache() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after the first connection
        // closes, so the second connection finds the cache.
        String cached = url + "CacheMetadata=true;CacheConnection='jdbc:h2:mem:metadatajobs;DB_CLOSE_DELAY=-1';";
        List<String> first;
        try (Connection c = DriverManager.getConnection(cached)) {
            first = column(c.getMetaData().getColumns(null, null, "Leads", null), "COLUMN_NAME");
        }
        int calls = describeCalls();
        assertTrue(calls > 0);
        try (Connection c = DriverManager.getConnection(cached)) {
            assertEquals(first, column(c.getMetaData().getColumns(null, null, "Leads", null), "COLUMN_NAME"));
            assertEquals(List.of("PK_Leads"),
                    column(c.getMetaData().getIndexInfo(null, null, "Leads", true, false), "INDEX_NAME"));
        }
        // The second connection, including its index info, must be answered from the cache without
        // any new describe request.
        assertEquals(calls, describeCalls());
        // Wait past one second so the cached entries are older than CacheTolerance=1 and must be
        // fetched again.
        Thread.sleep(1100);
        try (Connection c = DriverManager.getConnection(cached + "CacheTolerance=1;")) {
            assertEquals(first, column(c.getMetaData().getColumns(null, null, "Leads", null), "COLUMN_NAME"));
        }
        assertTrue(describeCalls() > calls);
    }

    @Test
    void metadataListsCursorsAndMergedResults() throws Exception {
        ColumnCursor cursor = new ColumnCursor(List.of("A", "B"), List.of(new CursorValue(1), new CursorValue(2)),
                null);
        assertTrue(cursor.next());
        // The second index picks the field: 0 gives the value of entry 1, and 1 gives its name.
        assertEquals(2, ((CursorValue) cursor.getValueAt(1, 0)).getValue());
        assertEquals("B", ((CursorValue) cursor.getValueAt(1, 1)).getValue());
        assertEquals(2, new NamedObjectList(new Object[] {"a", "b"}).filter(NamedObjectList.NOT_HIDDEN, null, null)
                .size());
        GroupKey rome = new GroupKey("Rome", false);
        QueryResult partial = new QueryResult() {
            public ResultState getState() {
                return ResultState.Partial;
            }

            public java.util.Hashtable<GroupKey, List<Object>> getGroupedValues() {
                return new java.util.Hashtable<>(java.util.Map.of(rome, List.of(1)));
            }
        };
        // Merging a Partial result with an empty one keeps the Partial state and the grouped
        // values of the first result.
        MergedResult merged = new MergedResult(partial, new QueryResult(), false, false);
        assertEquals(ResultState.Partial, merged.getState());
        assertEquals(List.of(1), merged.getGroupedValues().get(rome));
    }

    @Test
    void havingThatTheFilterDoesNotTakeIsLeftToTheEngine() throws Exception {
        // Even a filter that accepts every column leaves an aggregate HAVING to the engine, so the
        // status is None.
        QueryFilter f = new QueryFilter() {
            protected boolean filterColumn(SelectColumn column, FilterContext info) {
                return true;
            }
        };
        SelectStatement s =
                (SelectStatement) QueryParser.parse("SELECT City FROM Leads GROUP BY City HAVING COUNT(*) > 1");
        f.analyze(s);
        assertEquals(FilterStatus.None, ((FilterResult) f.adjustResult(s)).getStatus());
    }
}
