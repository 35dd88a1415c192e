package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FunctionsJobsTest {
    private final Map<String, Object> values = new HashMap<>();
    private final Properties settings = new Properties();
    /**
     * JUnit builds a new test instance for each method, so values and settings never carry over
     * between tests.
     */
    private final EvaluationContext ctx = new EvaluationContext() {
        public Object getValue(String name) { return values.get(name); }
        public void setValue(String name, Object value) { values.put(name, value); }
        public Properties getSettings() { return settings; }
    };

    static StubProcess stub;

    @BeforeAll
    static void startStub() throws Exception {
        stub = new StubProcess();
    }

    @AfterAll
    static void stopStub() {
        stub.process.destroy();
    }

    private Object call(String name, Object... args) throws Exception {
        return SqlFunctions.get(name).call(ctx, args);
    }

    /**
     * The type is a java.sql.Types code; 4 is INTEGER. Precision, scale and size are fixed, and
     * the tests do not vary them.
     */
    private static Expression lit(Object v, int type) {
        return new Expression() {
            public Object evaluate(EvaluationContext c, RowCursor row) { return v; }
            public TypeInfo resolveType(EvaluationContext c) { return new TypeInfo(type, 10, 0, 11); }
        };
    }

    @Test
    void mathFunctions() throws Exception {
        // ACOS only needs to be close to pi/3, hence the looser delta than for ATAN.
        assertEquals(Math.PI / 3, (Double) call("ACOS", 0.5), 1e-6);
        // A lower-case name resolves too, so function lookup ignores case.
        assertEquals(Math.PI / 4, (Double) call("atan", 1), 1e-12);
        // assertEquals compares boxed objects here, so CEILING must return the Integer 2, not 2.0.
        assertEquals(2, call("CEILING", 1.2));
        // 2 to the 10th is 1024. It is an Integer because POWER keeps the type of its first
        // argument.
        assertEquals(1024, new PowerFunction(null, List.of(lit(2, 4), lit(10, 4))).evaluate(ctx, (RowCursor) null));
    }

    @Test
    void stringFunctions() throws Exception {
        assertEquals(65, call("ASCII", "A"));
        assertEquals(3, call("CHAR_LENGTH", "abc"));
        // "b" is the second character yet yields 1, so positions count from zero.
        assertEquals(1, call("CHARINDEX", "b", "abc"));
        // A null argument is skipped, not propagated; the ConcatFunction(true) call below does the
        // same.
        assertEquals("ab", call("CONCAT", "a", null, "b"));
        assertEquals("ab", new ConcatFunction(true).evaluate(ctx, new Object[] {"a", null, "b"}));
    }

    @Test
    void dateFunctions() throws Exception {
        assertEquals("March", call("MONTHNAME", "2026-03-01"));
        assertEquals("2026-03-01", call("FDMONTH", "2026-03-15 10:00:00").toString());
        // The seventh part is milliseconds: 7 becomes .007.
        assertEquals("2026-02-03 04:05:06.007", call("DATETIMEFROMPARTS", 2026, 2, 3, 4, 5, 6, 7).toString());
    }

    @Test
    void castConvertsToTheNamedType() throws Exception {
        assertEquals("2026-01-02", call("CAST", "2026-01-02", "DATE").toString());
        // 12.345 rounds half up to 12.35. BigDecimal.equals also compares scale, so the result
        // must have scale 2.
        assertEquals(new java.math.BigDecimal("12.35"), call("CAST", "12.345", "DECIMAL", 5, 2));
        // Conversion to BIGINT truncates toward zero (-3.9 becomes -3, not -4) and yields a Long.
        assertEquals(-3L, call("CAST", "-3.9", "BIGINT"));
    }

    @Test
    void jsonMinReadsAnArrayOrPath() throws Exception {
        assertEquals(1.0, call("JSON_MIN", "[3, 1, 2]"));
        // The empty string in the array is skipped. A non-empty non-number such as "x" fails
        // instead.
        assertEquals(-2.5, call("JSON_MIN", "{\"a\": [7, -2.5, \"\"]}", "$.a"));
    }

    @Test
    void aggregatesOverRowsAndGroups() throws Exception {
        Object[][] rows = {{"x", 4}, {"y", 1}, {"x", 2}, {"x", null}, {"y", 5}};
        // Group x holds 4, 2 and null. COUNT without arguments counts all 3 rows, while AVG
        // ignores the null: (4 + 2) / 2 = 3.0. Group y holds 1 and 5. SUM yields a Long.
        Object[][] want = {{"COUNT", 3, 2}, {"MIN", 2, 1}, {"MAX", 4, 5}, {"SUM", 6L, 6L}, {"AVG", 3.0, 3.0}};
        for (Object[] w : want) {
            FunctionBaseAggregate f = (FunctionBaseAggregate) SqlFunctions.get((String) w[0]);
            for (Object[] r : rows) {
                f.accumulate(ctx, r[0], w[0].equals("COUNT") ? new Object[0] : new Object[] {r[1]});
            }
            assertArrayEquals(w, new Object[] {w[0], f.result("x"), f.result("y")});
        }
        // The second argument makes a DISTINCT count: five rows over the keys x and y give 2.
        FunctionBaseAggregate count = (FunctionBaseAggregate) SqlFunctions.get("COUNT", true);
        for (Object[] r : rows) {
            count.accumulate(ctx, null, new Object[] {r[0]});
        }
        assertEquals(2, count.result(null));
        // SUM over an INTEGER input reports BIGINT (-5 in java.sql.Types).
        assertEquals(-5, new SumAggregate(null, List.of(lit(1, 4))).getResultType(ctx).sqlType);
    }

    @Test
    void ntileBucketsTheRowsOfAWindow() throws Exception {
        NtileFunction ntile = new NtileFunction(null, null, null);
        ntile.setWindow(new WindowSpec(List.of("Country"), List.of("Id"), false));
        // 10 rows into 4 buckets: 10 / 4 = 2 remainder 2, so the first two buckets take 3 rows and
        // the last two take 2.
        NtileValue v = (NtileValue) ntile.bindBuckets(new NtileValue(1), new NtileValue(4));
        long[] buckets = new long[10];
        for (int i = 0; i < 10; i++) {
            buckets[i] = v.bucketOf(i, 10);
        }
        assertArrayEquals(new long[] {1, 1, 1, 2, 2, 2, 3, 3, 4, 4}, buckets);
        assertEquals(List.of("Country"), v.getPartitionKeys());
        // A bucket count of zero is rejected when bound.
        SQLException e = assertThrows(SQLException.class, () -> ntile.bindBuckets(v, new NtileValue(0)));
        assertEquals("Function 'NTILE' takes only positive integer values", e.getMessage());
    }

    @Test
    void ntileOverOrderByGivesEachRowItsBucket() throws Exception {
        String leads = " FROM Leads WHERE Id IN (1, 2, 3, 101, 102, 103, 104)";
        List<List<String>> rows = EngineJobsTest.jdbc(stub, "SELECT Id, Score" + leads);
        // The first row returned by jdbc is the header; it is dropped before sorting by Score.
        rows = new java.util.ArrayList<>(rows.subList(1, rows.size()));
        rows.sort(java.util.Comparator.comparing(r -> Integer.parseInt(r.get(1))));
        Map<String, String> want = new java.util.TreeMap<>();
        for (int i = 0; i < 7; i++) {
            want.put(rows.get(i).get(0), String.valueOf(i < 3 ? 1 : i < 5 ? 2 : 3)); // 7 rows in 3 buckets: 3, 2, 2
        }
        Map<String, String> got = new java.util.TreeMap<>();
        EngineJobsTest.jdbc(stub, "SELECT Id, NTILE(3) OVER (ORDER BY Score) AS t" + leads).stream().skip(1)
                .forEach(r -> got.put(r.get(0), r.get(1)));
        assertEquals(want, got);
    }

    @Test
    void powerKeepsTheTypeOfItsFirstArgumentAndNegateItsSign() throws Exception {
        int score = Integer.parseInt(EngineJobsTest.jdbc(stub, "SELECT Score FROM Leads WHERE Id = 3").get(1).get(0));
        // The square prints as an integer with no ".0", and unary minus works on a column as well
        // as on a literal.
        assertEquals(List.of("" + score * score, "" + -score, "-7"),
                EngineJobsTest.jdbc(stub, "SELECT POWER(Score, 2), -Score, -7 FROM Leads WHERE Id = 3").get(1));
    }

    @Test
    void todayAndLastNMonthsGiveDateRanges() {
        // The empty body leaves every DateLiteralContext method at its default.
        DateLiteralContext server = new DateLiteralContext() { };
        LocalDate today = LocalDate.now();
        TodayFunction t = new TodayFunction(server);
        // TODAY is the half-open range from midnight today to midnight tomorrow.
        assertEquals(today + " 00:00:00", t.getLowerBound().toString());
        assertEquals(today.plusDays(1) + " 00:00:00", t.getUpperBound().toString());
        LastNMonthsFunction last = new LastNMonthsFunction(server);
        // With count 3 the range covers the three whole months before the current one and ends at
        // day 1 of the current month.
        last.count = 3;
        assertEquals(today.withDayOfMonth(1).minusMonths(3) + " 00:00:00", last.getLowerBound().toString());
        assertEquals(today.withDayOfMonth(1) + " 00:00:00", last.getUpperBound().toString());
    }

    @Test
    void scriptFunctionRunsItsScript() throws Exception {
        // The script comes from a setting; [1] picks up "World" and truncate(3) cuts it to "Wor".
        settings.setProperty("greet", "Hello [1 | truncate(3)]!");
        ParameterNode arg = (c, out) -> "World";
        ScriptFunction f = new ScriptFunction(null, "GREET", List.of(new VariableParameter("greet"), arg));
        assertEquals("Hello Wor!", f.evaluate(ctx, (OutputWriter) null));
        // The first call stores the prepared script in the context under the setting name. The
        // second call must give the same result from it.
        assertTrue(values.get("greet") instanceof DisposableResource);
        assertEquals("Hello Wor!", f.evaluate(ctx, (OutputWriter) null));
    }

    @Test
    void tokenizerSplitsExpressions() throws Exception {
        // Operators come back as type 1, names and numbers as type 2, and quoted text as type 3
        // without its quotes. ".5" is read as 0.5.
        Tokenizer t = new Tokenizer("price>=.5&&name=='a b'", 1);
        StringBuilder sb = new StringBuilder();
        while (t.hasMore()) {
            sb.append(t.nextToken()).append(t.getTokenType()).append(' ');
        }
        assertEquals("price2 >=1 0.52 &&1 name2 ==1 a b3 ", sb.toString());
        // A single "=" is not an operator; only "==" is.
        EvaluationException e = assertThrows(EvaluationException.class, () -> new Tokenizer("= b", 0).nextToken());
        assertEquals("Unknown operator.", e.getMessage());
    }

    @Test
    void wrongArgumentCountOrTypeEndsInTheFunctionsError() {
        // The argument count is checked before any evaluation.
        SQLException e = assertThrows(SQLException.class, () -> call("ACOS", 1, 2));
        assertEquals("The function ACOS takes 1 argument(s), not 2.", e.getMessage());
        e = assertThrows(SQLException.class, () -> call("ACOS", "abc"));
        // A parse failure keeps the underlying NumberFormatException text after "failed: ".
        assertEquals("The function ACOS failed: For input string: \"abc\"", e.getMessage());
        e = assertThrows(SQLException.class, () -> call("CAST", "abc", "INT"));
        // CAST names the target as INTEGER even when it was asked for INT.
        assertEquals("The value 'abc' can't be cast to INTEGER.", e.getMessage());
        e = assertThrows(SQLException.class, () -> call("JSON_MIN", "[1, \"x\"]", "$"));
        assertEquals("The value x is not a numeric.", e.getMessage());
    }
}
