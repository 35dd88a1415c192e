package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class EngineComparisonTest {
    /**
     * The source records each filter pushed to it, and the list keeps growing across runs within a
     * test.
     */
    final EngineJobsTest.Source source = new EngineJobsTest.Source();

    List<String> run(String sql) throws Exception {
        return new QueryRunner(source, null).execute(sql).toList().stream().map(r -> r[0] + "," + r[1]).toList();
    }

    @Test
    void innerJoinAsksTheRightTableForTheLeftKeysOnly() throws Exception {
        // ON l.Id = a.LeadId: ConditionComparison writes LeadId IN (the Ids of the leads read) for the Activities scan
        assertEquals(List.of("l3@x.com,Email", "l3@x.com,Visit"),
                run("SELECT l.Email, a.Type FROM Leads l JOIN Activities a ON l.Id = a.LeadId "
                + "WHERE l.Email = 'l3@x.com'"));
        // The left scan gets the WHERE condition. The right scan gets only the Ids read on the
        // left, quoted as text.
        assertEquals(List.of("[l].[Email] = 'l3@x.com'", "[LeadId] IN ('3')"), source.filters);
        // no lead: the condition is FALSE
        assertEquals(List.of(),
                run("SELECT l.Email, a.Type FROM Leads l JOIN Activities a ON a.LeadId = l.Id WHERE l.Email = 'none'"));
        // The index is 3 because the first query left two filters and the second added its
        // left-side filter before this one.
        assertEquals("false", source.filters.get(3));
    }

    @Test
    void complexOperandInStrictModeIsNotPushedDown() throws Exception {
        PlanBuilder planner = new PlanBuilder((SourceTable) () -> new ColumnReference("LeadId"));
        SqlNode upper = ((SelectStatement) QueryParser.parse("SELECT UPPER(Email) FROM Leads")).getSelectList().get(0);
        // A function operand in strict mode cannot go into the source filter, so no condition is
        // returned and the planner is flagged to skip the fast path.
        assertEquals(null, new ConditionComparison(planner,
                new ColumnInfo("LeadId", "integer", 0, false, true, 2, null), new ConditionOperand(upper),
                new TableRef("Activities"), false, true)
                .apply(new ColumnReference("Activities", "LeadId"), null, false, false));
        assertEquals(Set.of(PlanFlag.NO_FAST_PATH), planner.flags);
    }

    @Test
    void subqueryValuesAreWrittenAsTextLiterals() throws Exception {
        List<Object[]> rows = List.of(new Object[] {new LiteralExpr(new Literal(LiteralType.STRING, "Visit"))},
                new Object[] {new LiteralExpr(new Literal(LiteralType.STRING, "O'Neil"))});
        // A quote inside a value is doubled, so O'Neil becomes 'O''Neil'.
        assertEquals("[Type] IN ('Visit', 'O''Neil')", new PlanBuilder(null).buildSubqueryCondition(null, null,
                new SqlIdentifier[] {new ColumnReference("Type")}, null, rows, null, false, List.of(), null).sql());
    }
}
