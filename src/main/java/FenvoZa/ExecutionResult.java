package FenvoZa;

/** What a traced stage gave: its number of rows. */
public class ExecutionResult {
    private final int rows;

    public ExecutionResult(int rows) {
        this.rows = rows;
    }

    public int getRowCount() {
        return rows;
    }
}
