package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stub process is started once for the class; every jdbc(...) call goes to it over the URL
 * built in jdbc, not to Source.
 */
class EngineJobsTest {
    /** Leads 1..250 (City: Oslo once, then Berlin, Paris, Rome, NULL in turn) and two activities per lead 1..5. */
    static class Source implements TableSource {
        final List<String> filters = new ArrayList<>();
        final List<Integer> limits = new ArrayList<>();

        @Override
        public RowTable scan(TableReference table, SqlNode filter, List<OrderItem> order, int limit) throws Exception {
            filters.add(String.valueOf(filter));
            limits.add(limit);
            List<Object[]> rows = new ArrayList<>();
            if (table.getName().equals("Leads")) {
                String[] cities = {"Berlin", "Paris", "Rome", null};
                for (int id = 1; id <= 250; id++) {
                    // City is cities[id % 4] past id 1 and Score is id * 7 % 100: id 3 gives NULL
                    // and 21, id 8 gives Berlin and 56, id 143 gives NULL and 1.
                    rows.add(new Object[] {id, "l" + id + "@x.com", id == 1 ? "Oslo" : cities[id % 4], id * 7 % 100});
                }
            } else {
                for (int id = 1; id <= 10; id++) {
                    // LeadId (id + 1) / 2 pairs activities 101,102 with lead 1, up to 109,110 with
                    // lead 5; even ids are Visit dated today, odd ids Email dated yesterday.
                    rows.add(new Object[] {100 + id, (id + 1) / 2, id % 2 == 0 ? "Visit" : "Email",
                            java.sql.Timestamp.valueOf(java.time.LocalDate.now().minusDays(id % 2).atTime(12, 0))});
                }
            }
            String[] names = table.getName().equals("Leads") ? new String[] {"Id", "Email", "City", "Score"}
                    : new String[] {"Id", "LeadId", "Type", "CreatedAt"};
            if (filter != null) {
                // the source takes the whole filter, as the API takes the filters it knows
                QueryRow.RowLayout layout = new QueryRow.RowLayout();
                for (String n : names) {
                    layout.add(table.getReferenceName(), n, 12);
                }
                List<Object[]> kept = new ArrayList<>();
                for (Object[] r : rows) {
                    // Only a TRUE result keeps the row, so a comparison with a NULL City drops it
                    // as SQL WHERE does.
                    if (OperatorExpression.truth(filter.evaluate(null, new QueryRow(layout, r))) == Boolean.TRUE) {
                        kept.add(r);
                    }
                }
                rows = kept;
            }
            // A negative limit means none was pushed; only a pushed limit makes this source sort
            // and cut.
            if (limit >= 0) {
                // a source that takes the limit applies the order: here the only order used is by Id
                rows.sort((a, b) -> ((Integer) a[0]).compareTo((Integer) b[0])
                        * (!order.isEmpty() && order.get(0).isDescending() ? -1 : 1));
                // Math.min keeps every row when the limit is past the row count.
                rows = rows.subList(0, Math.min(limit, rows.size()));
            }
            boolean byCity = order != null && !order.isEmpty() && order.get(0).getExpression().getName().equals("City");
            if (byCity) {
                // the API can sort by City only: the rows come sorted on the first ORDER BY key
                rows.sort(java.util.Comparator.comparing(r -> (String) r[2],
                        java.util.Comparator.nullsFirst(String::compareTo)));
            }
            // The type codes match java.sql.Types (4 INTEGER, 12 VARCHAR, 93 TIMESTAMP); one
            // sorted key is reported only when the rows were sorted on City.
            return new RowTable(names, table.getName().equals("Leads") ? new int[] {4, 12, 12, 4}
                    : new int[] {4, 4, 12, 93}, rows).setSortedKeys(byCity ? 1 : 0);
        }
    }

    /**
     * JUnit makes a new test instance per method, so filters and limits start empty in each test.
     */
    final Source source = new Source();
    static StubProcess stub;

    @BeforeAll
    static void startStub() throws Exception {
        stub = new StubProcess();
    }

    @AfterAll
    static void stopStub() {
        stub.process.destroy();
    }

    /** A query through the driver (DriverManager) against the stand-in: the labels, then each row as text. */
    static List<List<String>> jdbc(StubProcess stub, String sql) throws Exception {
        String url = "jdbc:marketo:URL=" + stub.base + ";OAuthClientId=stub-client;OAuthClientSecret=stub-secret;";
        try (ResultSet rs = DriverManager.getConnection(url).createStatement().executeQuery(sql)) {
            List<List<String>> out = new ArrayList<>();
            // Row 0 reads the labels without moving the cursor; the loop calls rs.next() only from
            // row 1 on, so out.get(1) is the first data row.
            for (int row = 0; row == 0 || rs.next(); row++) {
                List<String> values = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    values.add(row == 0 ? rs.getMetaData().getColumnLabel(i) : rs.getString(i));
                }
                out.add(values);
            }
            return out;
        }
    }

    @Test
    void minAndMaxWithAnAliasGiveTheirValueUnderTheAlias() throws Exception {
        assertEquals(List.of(List.of("hi"), jdbc(stub, "SELECT MAX(Id) FROM Leads").get(1)),
                jdbc(stub, "SELECT MAX(Id) AS hi FROM Leads"));
        // Ids 1, 2, 3 have the lowest score found here computed from the same rows, so the test
        // does not depend on the stub's data.
        int least = jdbc(stub, "SELECT Score FROM Leads WHERE Id IN (1, 2, 3)").stream().skip(1)
                .mapToInt(r -> Integer.parseInt(r.get(0))).min().getAsInt();
        assertEquals(List.of(List.of("m"), List.of("" + least)),
                jdbc(stub, "SELECT MIN(Score) AS m FROM Leads WHERE Id IN (1, 2, 3)"));
    }

    @Test
    void inSubqueryGivesItsValuesToTheOuterTablesFilter() throws Exception {
        // Leads takes no query without a filter the API knows: the subquery's values become Id IN (...)
        String visits = "SELECT LeadId FROM Activities_VisitWebpage WHERE ActivityDate > '2026-03-01'";
        java.util.TreeSet<Integer> want = new java.util.TreeSet<>();
        jdbc(stub, visits).stream().skip(1).forEach(r -> want.add(Integer.parseInt(r.get(0))));
        java.util.TreeSet<Integer> got = new java.util.TreeSet<>();
        jdbc(stub, "SELECT Id FROM Leads WHERE Id IN (" + visits + ")").stream().skip(1)
                .forEach(r -> got.add(Integer.parseInt(r.get(0))));
        // More than one value makes sure the IN list built from the subquery is not a single
        // equality.
        assertTrue(want.size() > 1, want.toString());
        assertEquals(want, got);
        assertEquals(List.of(List.of("Id"), List.of("1"), List.of("3")),
                jdbc(stub, "SELECT Id FROM Leads WHERE Id IN (SELECT Id FROM Leads WHERE Id IN (1, 3)) ORDER BY Id"));
    }

    @Test
    void greaterOrEqualLastNMonthsStartsAtTheRangesLowerBound() throws Exception {
        // The first day of the month eight months back at midnight, which must equal the lower
        // bound LAST_N_MONTHS(8) gives.
        String from = java.time.LocalDate.now().withDayOfMonth(1).minusMonths(8) + " 00:00:00";
        List<List<String>> want = jdbc(stub, "SELECT Id FROM Leads WHERE CreatedAt >= '" + from + "' ORDER BY Id");
        assertTrue(want.size() > 2, want.toString());
        assertEquals(want, jdbc(stub, "SELECT Id FROM Leads WHERE CreatedAt >= LAST_N_MONTHS(8) ORDER BY Id"));
    }

    @Test
    void eachSelectItemIsItsOwnColumnWhateverItsLabel() throws Exception {
        List<List<String>> t = jdbc(stub, "SELECT COUNT(*), COUNT(DISTINCT Id), MIN(Id), MAX(Id) FROM Leads");
        // Two columns share the label COUNT, so values must be read by position, not by label.
        assertEquals(List.of("COUNT", "COUNT", "MIN", "MAX"), t.get(0));
        List<String> each = new ArrayList<>();
        for (String item : new String[] {"COUNT(*)", "COUNT(Id)", "MIN(Id)", "MAX(Id)"}) {
            each.add(jdbc(stub, "SELECT " + item + " FROM Leads").get(1).get(0));
        }
        assertEquals(each, t.get(1));
    }

    /**
     * Each row is joined with commas; a NULL cell shows as "null" through String.valueOf.
     */
    List<String> run(String sql, Properties settings) throws Exception {
        RowTable t = new QueryRunner(source, settings).execute(sql);
        List<String> out = new ArrayList<>();
        for (Object[] r : t) {
            out.add(Arrays.stream(r).map(String::valueOf).collect(Collectors.joining(",")));
        }
        return out;
    }

    List<String> run(String sql) throws Exception {
        return run(sql, null);
    }

    @Test
    void groupByWithCountHavingAndOrder() throws Exception {
        RowTable t = new QueryRunner(source, null).execute(
                "SELECT City, COUNT(*) AS n FROM Leads GROUP BY City HAVING COUNT(*) > 1 ORDER BY City");
        assertEquals("City,n", String.join(",", t.getColumnNames()));
        List<String> rows = new ArrayList<>();
        t.forEach(r -> rows.add(r[0] + "," + r[1]));
        // NULL sorts first; Oslo has one lead and is left out by HAVING
        assertEquals(List.of("null,62", "Berlin,62", "Paris,62", "Rome,63"), rows);
    }

    @Test
    void orderByFinishesRowsSortedOnTheFirstKey() throws Exception {
        // Ids 1..12 come from the source sorted on City only, so the runner must still order Id
        // descending inside each city.
        assertEquals(List.of("null,11", "null,7", "null,3",
                "Berlin,12", "Berlin,8", "Berlin,4", "Oslo,1", "Paris,9", "Paris,5", "Rome,10", "Rome,6", "Rome,2"),
                run("SELECT City, Id FROM Leads WHERE Id <= 12 ORDER BY City, Id DESC"));
    }

    @Test
    void medianOfEachGroup() throws Exception {
        // the NULL city has 62 scores (ids 3, 7, ..., 247): the mean of the 31st and 32nd, as a double
        assertEquals(List.of("null,47.0", "Oslo,7.0"),
                run("SELECT City, MEDIAN(Score) FROM Leads WHERE City = 'Oslo' OR City IS NULL GROUP BY City "
                + "ORDER BY City"));
    }

    @Test
    void iifAndIsNullGiveTheirValues() throws Exception {
        // IIF and the one-argument ISNULL are rewritten to CASE; ISNULL(x, y) gives y for a NULL x
        assertEquals(List.of("1,cold,Oslo,0", "3,cold,-,1", "8,hot,Berlin,0", "10,hot,Rome,0"), run("SELECT Id,"
                + " IIF(Score > 50, 'hot', 'cold') AS t, ISNULL(City, '-'), ISNULL(City) FROM Leads "
                + "WHERE Id IN (1, 3, 8, 10) ORDER BY Id"));
    }

    @Test
    void maxRunsAsOrderByLimitOne() throws Exception {
        assertEquals(List.of("250"), run("SELECT MAX(Id) FROM Leads"));
        // MAX reaches the source as a descending order with limit 1 and no filter, shown as
        // "null".
        assertEquals(List.of(1), source.limits);
        assertEquals("null", source.filters.get(0));
        // Scores of ids 250 down to 243 are 50, 43, 36, 29, 22, 15, 8, 1; id 242 is the first
        // above 50 with 94.
        assertEquals(List.of("242"), run("SELECT MAX(Id) FROM Leads WHERE Score > 50"));
        assertEquals(List.of(1, 1), source.limits);
    }

    @Test
    void fnEscapesAndDateLiteralsAreRewritten() throws Exception {
        assertEquals(List.of("VISIT,102", "VISIT,104"),
                run("SELECT {fn UCASE(Type)}, Id FROM Activities WHERE CreatedAt = TODAY() AND Id < 105 ORDER BY Id"));
        // CreatedAt = TODAY() goes to the source as the range [today, tomorrow)
        assertTrue(source.filters.get(0).contains("[CreatedAt] >= " + java.time.LocalDate.now()
                + " 00:00:00 AND [CreatedAt] < "), source.filters.get(0));
        // >= takes the range's lower bound
        assertEquals(List.of("102", "104"), run("SELECT Id FROM Activities WHERE CreatedAt >= TODAY() "
                + "AND Type = 'visit' AND Id < 105 ORDER BY Id"));
    }

    @Test
    void negateGivesTheNegatedValue() throws Exception {
        assertEquals(-5, new NegateExpression(null, List.of(row -> new LiteralValue(5))).evaluate(null).getValue());
        // each row its own value
        int[] next = {1};
        // The operand is evaluated again on each call, so the second call gives -2 rather than a
        // kept -1.
        NegateExpression n = new NegateExpression(null, List.of(row -> new LiteralValue(next[0]++)));
        assertEquals(List.of(-1, -2), List.of(n.evaluate(null).getValue(), n.evaluate(null).getValue()));
    }

    @Test
    void largeInListGoesToTheSourceInSlices() throws Exception {
        String ids = java.util.stream.IntStream.rangeClosed(21, 220).mapToObj(String::valueOf)
                .collect(Collectors.joining(","));
        // Score is id * 7 % 100, never negative, so Score >= 0 keeps all 200 rows.
        List<String> rows = run("SELECT Id FROM Leads WHERE Id IN (" + ids + ") AND Score >= 0");
        assertEquals(200, rows.size());
        assertEquals("21", rows.get(0));
        assertEquals(4, source.filters.size());
        assertTrue(source.filters.get(3).startsWith("([Id] IN (171, "), source.filters.get(3));
    }

    /** A QueryContext on the session (null: none), its configuration giving each setting's default. */
    static QueryContext context(QuerySession session) {
        ServerContext config = (ServerContext) java.lang.reflect.Proxy.newProxyInstance(
                ServerContext.class.getClassLoader(), new Class<?>[] {ServerContext.class},
                (p, m, a) -> m.getReturnType() == boolean.class ? a[1] : null);
        return new QueryContext(new CompileContext() {
            public ParameterList getParameters() {
                return new ParameterList();
            }

            public RuleSet getRules() {
                return null;
            }

            public QuerySchema getSchema() {
                return null;
            }

            public Object getConfig() {
                return config;
            }

            public CompiledQuery getStatement() {
                return null;
            }
        }, 0, session);
    }

    @Test
    void slicesOfAnInListAndTheirSettings() throws Exception {
        assertEquals(3, context(null).resolveThreads(3));
        // Two modes of the same type and size are equal and hash alike, so the set holds one.
        assertEquals(1, new java.util.HashSet<>(List.of(new SlicingMode(SlicingMode.SlicingType.RestrictedIn, 50),
                new SlicingMode(SlicingMode.SlicingType.RestrictedIn, 50))).size());
        QuerySession session = (QuerySession) java.lang.reflect.Proxy.newProxyInstance(
                QuerySession.class.getClassLoader(), new Class<?>[] {QuerySession.class},
                (p, m, a) -> m.getName().equals("adjustRowLimit") ? a[0]
                        : m.getName().equals("getCatalog") ? (KeyCatalog) key -> null : null);
        List<ResultCursor> opened = new ArrayList<>();
        // Five values in slices of two give 1,2 then 3,4 then 5; each cursor opened is kept to
        // check it is closed.
        InListSlices in = new InListSlices(new ColumnExpression("Id"), List.of(1, 2, 3, 4, 5), 2) {
            @Override
            public ResultCursor open() {
                opened.add(super.open());
                return opened.get(opened.size() - 1);
            }
        };
        InPredicatePushdown pushdown = new InPredicatePushdown(in, "Id", in, false, in, context(session), null);
        pushdown.disable();
        // With the pushdown disabled only two of the five values are collected.
        assertEquals(2, ((ValueSet) pushdown.collectValues(false)).size());
        // released half read: the cursor is closed
        assertTrue(pushdown.reset(true));
        assertTrue(!opened.get(0).next());
    }

    @Test
    void limitFiveOffsetTenGivesRowsElevenToFifteen() throws Exception {
        SelectStatement s =
                (SelectStatement) QueryParser.parse("SELECT Id FROM Leads ORDER BY Id LIMIT ? OFFSET @skip");
        // Positional ? and named @skip fill the parameter list in the order they appear.
        s.getParameterList().get(0).setValue(5);
        s.getParameterList().get(1).setValue(10);
        List<Object> ids = new ArrayList<>();
        new QueryRunner(source, null).select(s).forEach(r -> ids.add(r[0]));
        assertEquals(List.of(11, 12, 13, 14, 15), ids);
        // The source is asked for offset plus limit, 10 + 5 = 15 rows, and the first 10 are
        // skipped.
        assertEquals(List.of(15), source.limits);
        // a bare SELECT's LIMIT goes to its table (SubqueryRewriter's Immediate select)
        assertEquals(List.of("1", "2", "3"), run("SELECT Id FROM Leads LIMIT 3"));
        assertEquals(List.of(15, 3), source.limits);
    }

    @Test
    void joinOnLeadIdGivesMatchingPairs() throws Exception {
        // Leads 1 and 3 score 7 and 21, both above 5, and each has activities 101,102 or 105,106,
        // one Email and one Visit.
        assertEquals(List.of("1,l1@x.com,Email", "1,l1@x.com,Visit", "3,l3@x.com,Email", "3,l3@x.com,Visit"),
                run("SELECT a.LeadId, l.Email, a.Type FROM Leads l LEFT JOIN Activities a ON l.Id = a.LeadId"
                        + " WHERE l.Score > 5 AND a.LeadId IN (1, 3) ORDER BY a.Id"));
        // WHERE compares a column of Activities, so the LEFT JOIN runs as INNER and its filter goes to the source;
        // ON l.Id = a.LeadId carries the IN list over to the Leads scan (PropagatedCriteria)
        assertEquals(List.of("([l].[Score] > 5 AND [l].[Id] IN (1, 3))", "[a].[LeadId] IN (1, 3)"), source.filters);
    }

    @Test
    void whereOnTheFirstJoinKeepsTheSecondOuter() throws Exception {
        // a.Id (101..110) matches no b.LeadId (1..5): b stays NULL, its LEFT JOIN is not made INNER
        assertEquals(List.of("1,102,null", "2,104,null", "3,106,null"),
                run("SELECT l.Id, a.Id, b.Id FROM Leads l LEFT JOIN Activities a ON l.Id = a.LeadId LEFT JOIN"
                        + " Activities b ON a.Id = b.LeadId WHERE a.Type = 'Visit' AND l.Id < 4 ORDER BY l.Id"));
    }

    @Test
    void orderByItemBuiltInCodeSortsNullsLast() throws Exception {
        SelectStatement s =
                (SelectStatement) QueryParser.parse("SELECT DISTINCT City FROM Leads WHERE Id <= 5 ORDER BY City");
        // Ids 1..5 give Oslo, Rome, NULL, Berlin, Paris; the source puts NULL first, yet this
        // item's order must put it last.
        s.getOrderBy().set(0, new OrderByItem(new ColumnExpression("City"), SortOrder.Asc, false, true));
        List<Object> cities = new ArrayList<>();
        new QueryRunner(source, null).select(s).forEach(r -> cities.add(r[0]));
        assertEquals(Arrays.asList("Berlin", "Oslo", "Paris", "Rome", null), cities);
    }

    @Test
    void diskBufferGivesTheSameRowsAsMemory() throws Exception {
        Properties disk = new Properties();
        disk.setProperty("RowSetBuffer", "Disk");
        String sql = "SELECT DISTINCT City, Score % 3 FROM Leads WHERE Id > 5 ORDER BY 2 DESC, City";
        assertEquals(run(sql), run(sql, disk));
        // Ids above 5 leave out Oslo: four cities, NULL included, times three remainders give 12
        // rows.
        assertEquals(12, run(sql, disk).size());
        // 250 rows: past the rows kept in memory, the rest are read back from the (encrypted) spill file
        assertEquals(run("SELECT Id, City FROM Leads"), run("SELECT Id, City FROM Leads", disk));
        assertTrue(((DiskRowBuffer) new QueryRunner(source, disk).execute("SELECT Id FROM Leads").rows()).isOnDisk());
        assertEquals(run("SELECT City, MEDIAN(Score) FROM Leads GROUP BY City"),
                run("SELECT City, MEDIAN(Score) FROM Leads GROUP BY City", disk));
    }

    @Test
    void statementsOfEachTypeParse() throws Exception {
        InsertStatement ins = (InsertStatement) QueryParser.parse("INSERT INTO Leads (Email, City) "
                + "VALUES ('a@x', ?), ('b@x', 'Rome')");
        assertEquals(2, ins.getRows().size());
        assertEquals("City", ins.getColumns().get(1).getColumnName());
        assertEquals(1, ins.getParameterCount());
        ins.getParameterList().get(0).setValue("Rome");
        assertEquals("Rome", new QueryRunner(source, null).evaluate(ins.getRows().get(0).get(1)));
        assertEquals(StatementType.UPSERT, QueryParser.parse("UPSERT INTO Leads (Email) VALUES ('a@x')").getType());
        assertEquals(StatementType.UPDATE, QueryParser.parse("UPDATE Leads SET City = 'Rome' WHERE Id = 3").getType());
        assertEquals(StatementType.DELETE, QueryParser.parse("DELETE FROM Leads WHERE Id = 3").getType());
        SqlStatement gd = QueryParser.parse("GETDELETED FROM Leads WHERE UpdatedAt > {ts '2024-01-01 00:00:00'}");
        assertEquals(StatementType.GETDELETED, gd.getType());
        ExecStatement ex = (ExecStatement) QueryParser.parse("EXEC GetOAuthAccessToken AuthMode='APP', Verifier = @v");
        // Parameter names keep the order given, whether set with a literal or with @v.
        assertEquals("[AuthMode, Verifier]", ex.getParameters().keySet().toString());
    }

    @Test
    void traceRecordsEachStageOfAQuery() throws Exception {
        Properties verbose = new Properties();
        verbose.setProperty("Verbosity", "3");
        QueryRunner runner = new QueryRunner(source, verbose);
        List<String> lines = new ArrayList<>();
        runner.setTrace(new LogTraceListener(3, "Q", false, lines::add));
        runner.execute("SELECT Id FROM Leads WHERE Id < 4 ORDER BY Id DESC LIMIT 2");
        // Four lines: the begin, the pushed table query, one unchecked line and the done line; ids
        // 3 and 2 are the two rows.
        assertEquals(4, lines.size(), lines.toString());
        assertTrue(lines.get(0).startsWith("Q tracing: begin SELECT [Id] FROM [Leads] WHERE [Id] < 4"), lines.get(0));
        assertEquals("Q tracing: table [Leads]: WHERE [Id] < 4 ORDER BY [Id] DESC LIMIT 2", lines.get(1));
        assertTrue(lines.get(3).matches("Q tracing: done, 2 rows in \\d+ ms"), lines.get(3));
    }

    @Test
    void badSqlIsAParseError() {
        SQLException e = assertThrows(SQLException.class, () -> QueryParser.parse("SELECT Id FROM WHERE Id = 1"));
        // SQLSTATE 42000 is a syntax error or access violation, 42S22 an unknown column, 07001 a
        // wrong count of parameters.
        assertEquals("42000", e.getSQLState());
        // A string literal left open has no end quote.
        assertThrows(SQLException.class, () -> QueryParser.parse("SELECT Id FROM Leads WHERE Name = 'open"));
    }

    @Test
    void unknownColumnAndMissingParameterAreErrors() throws Exception {
        SQLException e = assertThrows(SQLException.class, () -> run("SELECT Nope FROM Leads"));
        assertEquals("42S22", e.getSQLState());
        e = assertThrows(SQLException.class, () -> run("SELECT Id FROM Leads WHERE Id = ?"));
        assertEquals("07001", e.getSQLState());
    }
    /**
     * A ServerContext whose getColumns describes Leads (Id, Email, City) and Activities (Id, LeadId), counting calls.
     */
    static ServerContext describe(List<String> calls) {
        return (ServerContext) java.lang.reflect.Proxy.newProxyInstance(ServerContext.class.getClassLoader(),
                new Class<?>[] {ServerContext.class}, (p, m, a) -> {
            // The table name is the third argument; each describe call is recorded so repeats can
            // be counted.
            calls.add((String) a[2]);
            List<FieldDef> out = new ArrayList<>();
            for (String c : a[2].equals("Leads") ? new String[] {"Id", "Email", "City"}
                    : new String[] {"Id", "LeadId"}) {
                out.add(new ColumnInfo(c, "string", 0, false, false, 2,
                        new java.util.Hashtable<>(java.util.Map.of("tablename", a[2]))));
            }
            return out.toArray(new FieldDef[0]);
        });
    }

    @Test
    void fieldMetadataCacheResolvesColumnsThroughSubqueriesOnce() throws Exception {
        List<String> calls = new ArrayList<>();
        FieldMetadataCache cache = new FieldMetadataCache(describe(calls), new StatusLogger());
        // EMAIL finds Email, so column names match without regard to case.
        assertEquals("Email", cache.lookup(new SourceColumn(new TableRef("Leads"), "EMAIL")).getName());
        SelectStatement sub = (SelectStatement) QueryParser.parse("SELECT Email AS Mail, Id FROM Leads");
        FieldDef f =
                cache.lookup(new SourceColumn(new TableRef(new TableReference(null, null, null, sub, "s")), "Mail"));
        assertEquals("Email", f.getName());
        assertEquals("Leads", f.getTableName());
        sub = (SelectStatement) QueryParser.parse("SELECT * FROM Leads");
        assertEquals("City", cache.lookup(new SourceColumn(new TableRef(new TableReference(null, null, null, sub, "s")),
                "City")).getName());
        // Three lookups through Leads and two subqueries describe Leads once.
        assertEquals(List.of("Leads"), calls);
    }

    @Test
    void fieldMetadataCacheGivesNullWhenAmbiguousOrComputed() throws Exception {
        List<String> calls = new ArrayList<>();
        FieldMetadataCache cache = new FieldMetadataCache(describe(calls), new StatusLogger());
        SelectStatement sub =
                (SelectStatement) QueryParser.parse("SELECT * FROM Leads l JOIN Activities a ON l.Id = a.LeadId");
        TableRef s = new TableRef(new TableReference(null, null, null, sub, "s"));
        // Id is in both joined tables, so it resolves to neither.
        assertEquals(null, cache.lookup(new SourceColumn(s, "Id")));
        assertEquals("Activities", cache.lookup(new SourceColumn(s, "LeadId")).getTableName());
        sub = (SelectStatement) QueryParser.parse("SELECT UPPER(Email) AS Mail FROM Leads");
        assertEquals(null,
                cache.lookup(new SourceColumn(new TableRef(new TableReference(null, null, null, sub, "s")), "Mail")));
        assertEquals(null, cache.lookup(new SourceColumn(new TableRef("sys_tables"), "Id")));
    }
    @Test
    void valueMapKeepsTheValuesAColumnMayHave() throws Exception {
        ValueMap map = new ValueMap();
        ColumnKey id = new ColumnKey("Leads", new ColumnExpression("Id"));
        map.addValue(id, new Value(List.of(1, 2, 3)), null);
        // The key differs only in case and joins the same column; the two lists intersect to 2 and
        // 3.
        map.addValue(new ColumnKey("LEADS", new ColumnExpression("ID")), new Value(List.of(2L, 3.0, 4)), null);
        Value v = map.resolve(id, 0, Propagation.ValuePropagation, null);
        // Integer, Long and Double values compare as BigDecimal, so 2L and 3.0 match 2 and 3.
        assertEquals(java.util.Set.of(new java.math.BigDecimal(2), new java.math.BigDecimal(3)), v.getValues());
        assertEquals(0, v.getColumn());
        // Combining adds 7 to 2 and 3, giving three values.
        assertEquals(3,
                ValueMap.combine(v, new Value(List.of(7)), Propagation.ValuePropagation, null).getValues().size());
        assertEquals(null, ValueMap.combine(null, v, Propagation.ValuePropagation, null));
    }
    @Test
    void minOfEachGroupComesFromLimitOperator() throws Exception {
        assertEquals(List.of("null,1,l103@x.com", "Berlin,0,l100@x.com", "Oslo,7,l1@x.com", "Paris,3,l101@x.com",
                "Rome,2,l102@x.com"),
                run("SELECT City, MIN(Score), MIN(Email) FROM Leads GROUP BY City ORDER BY City"));
    }
    @Test
    void groupingNodesMakeAndInitialiseTheSlotsOfAGroup() throws Exception {
        GroupField median = new GroupField("Score", "double", "Score", 0.5, null);
        Row empty = name -> null;
        StoredSlot stored = (StoredSlot) new ProcessingNode(null, median, null, false).slot(empty, 0, true);
        assertEquals(StoredSlot.class, stored.getClass());
        assertEquals(0.5, stored.getSecondArgument());
        // an in-memory node's slots (and a row cursor's empty ones) are stored slots too
        assertEquals("Score",
                ((StoredSlot) new ProcessingNode(null, median, null, true).slot(empty, 0, true)).getFirstArgument());
        RowNodeCursor cursor = new RowNodeCursor(null, median, null);
        // A cursor with no value under the name gives an empty slot; a row already holding a
        // ValueSlot gives that same slot back.
        assertTrue(cursor.slot(empty, 0, false) instanceof EmptySlot);
        ValueSlot kept = new ValueSlot();
        assertEquals(kept,
                cursor.slot(new OutputRow(new String[] {"Score"}, new Object[] {kept}, new Object[0]), 0, false));
        cursor.process("s1", null, null, null, true);
        assertTrue(cursor.isNull("s1") && cursor.isGroup("s1") && !cursor.isTracked("s1"));
    }
    /** A DOUBLE field of precision 10, scale 2, rounded (mode 1), its values tracked. */
    static class Amount extends ColumnInfo implements NumericFormat {
        Amount() {
            super("Amount", "double", 0, false, true, 2, null);
        }

        public int getPrecision() {
            return 10;
        }

        public int getScale() {
            return 2;
        }

        public int getMode() {
            return 1;
        }

        public boolean isTracked() {
            return true;
        }
    }

    @Test
    void aggregateRowHandlerKeepsADoubleCellOfTheFieldsScale() throws Exception {
        AggregateRowHandler h = new AggregateRowHandler(null, new Amount(), null);
        NumericValue zero = (NumericValue) h.cell(name -> null, 0);
        // Scale 2 rounds 2/3 to 0.67.
        zero.add(2.0 / 3);
        assertEquals(0.67, zero.getValue());
        NumericValue kept = new NumericValue(5);
        assertEquals(kept, h.cell(new OutputRow(new String[] {"Amount"}, new Object[] {kept}, new Object[0]), 0));
        h.processRow("a", null, null, null, true);
        assertTrue(h.isMissing("a") && h.isNull("a") && h.isTracked("a"));
        // 8 is java.sql.Types.DOUBLE, matching the field's double type.
        assertEquals(8, h.getTypeId());
    }
    static ArrayValue pair(Object key, Object value) {
        // The key is typed 12 (VARCHAR) and the value 4 (INTEGER).
        return new ArrayValue(List.of(new ScalarValue(key, 12, null), new ScalarValue(value, 4, null)));
    }

    @Test
    void rowGroupingSourceGathersTheValuesOfEachKey() throws Exception {
        AggregateRowSource source = new RowGroupingSource(null, null)
                .createSource((table, column) -> new Amount(), null);
        // The first add with an empty row makes the aggregate row; the later adds gather into that
        // row.
        AggregateRow row = (AggregateRow) source.add(name -> null, 0, pair("Rome", 1));
        source.add(row, 0, pair("Oslo", 2));
        source.add(row, 0, pair("Rome", 3));
        MapValue groups = (MapValue) row.lastValue();
        // Rome was added first yet Oslo comes out first, so keys are kept sorted; values keep
        // their arrival order.
        assertEquals(List.of("Oslo", "Rome"),
                groups.keySet().stream().map(GroupKey::getValue).collect(Collectors.toList()));
        assertEquals(List.of(1, 3), ((ListValueGroup) groups.get(new GroupKey("Rome", false))).getValues());
    }
    @Test
    void delegatingFactoryFetchesBatchesFromItsReader() throws Exception {
        RowTable rows = new RowTable(new String[] {"Id"}, new int[] {4},
                List.of(new Object[] {1}, new Object[] {2}, new Object[] {3}));
        java.util.Iterator<Object[]> it = rows.iterator();
        Object[][] cur = new Object[1][];
        RowReader reader = new RowReader() {
            public boolean next() {
                cur[0] = it.hasNext() ? it.next() : null;
                return cur[0] != null;
            }

            public Object getValue(int column, int sqlType) {
                return cur[0][column];
            }
        };
        ReaderFactory rf = new ReaderFactory() {
            public ResultSource<ResultRow> create(ServerContext sc, ColumnStatsProvider c, TableMetadata t) {
                return null;
            }

            public RowReader createReader(QueryContext context) {
                return reader;
            }

            public boolean supportsCursor() {
                return true;
            }
        };
        CursorState state = CursorState.of(rows);
        RowFetcher f = new DelegatingTransportFactory(rf, null, new ReaderOptions())
                .createFetcher(() -> state, null, false);
        assertEquals(List.of(1, 2), f.fetch(2).stream().map(r -> r[0]).collect(Collectors.toList()));
        // The second fetch of two returns the one row left.
        assertEquals(List.of(3), f.fetch(2).stream().map(r -> r[0]).collect(Collectors.toList()));
    }
    static ExpressionBase constant(Object v) {
        return new ExpressionBase() {
            public Object evaluate(EvalContext c, ValueProvider p) {
                return v;
            }

            public ConditionResult toCondition(EvalContext c) {
                return null;
            }

            public boolean isValid() {
                return v != null;
            }
        };
    }

    @Test
    void conditionalNodeGivesItsValueOnlyWhenTheConditionHolds() throws Exception {
        EvalContext cx = new EvalContext() {
            public Object getValue(String name) {
                return null;
            }

            public void setValue(String name, Object value) {
            }
        };
        assertEquals("hot", new ConditionalNode(constant(true), constant("hot")).evaluate(cx, null));
        // The text "true" counts as a true condition; "false" gives EMPTY, and a NULL condition
        // makes the node invalid.
        assertEquals("hot", new ConditionalNode(constant("true"), constant("hot")).evaluate(cx, null));
        assertEquals(ConditionalNode.EMPTY, new ConditionalNode(constant("false"), constant("hot")).evaluate(cx, null));
        assertTrue(!new ConditionalNode(constant(null), constant("hot")).isValid());
    }
}
