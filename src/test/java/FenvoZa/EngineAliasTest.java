package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class EngineAliasTest {
    /**
     * Reuses the data and the run helper of EngineJobsTest.
     */
    final EngineJobsTest jobs = new EngineJobsTest();

    /**
     * Rows with equal counts are ordered by City, and the null city comes first.
     */
    @Test
    void havingAndOrderByNameSelectAliases() throws Exception {
        // ReplaceAliasRule puts COUNT(*) in place of n; Oslo (one lead) is left out
        assertEquals(List.of("Rome,63", "null,62", "Berlin,62", "Paris,62"),
                jobs.run("SELECT City, COUNT(*) AS n FROM Leads GROUP BY City HAVING n > 1 ORDER BY n DESC, City"));
    }

    /**
     * Score + 1 gives 92, 99, 6 and 13, so ordering by s gives ids 15, 16, 13, 14.
     */
    @Test
    void orderByAliasOfAnExpression() throws Exception {
        // scores of ids 13..16: 91, 98, 5, 12
        assertEquals(List.of("15,6", "16,13", "13,92", "14,99"),
                jobs.run("SELECT Id, Score + 1 AS s FROM Leads WHERE Id > 12 AND Id < 17 ORDER BY s"));
    }

    @Test
    void qualifiedColumnKeepsItsTable() throws Exception {
        // With a qualified name the table part stays "l".
        ColumnReference c = ColumnResolver.resolve(new ColumnExpression("l", "Id"), null);
        assertEquals("l.Id", c.getTableName() + "." + c.getName());
    }
}
