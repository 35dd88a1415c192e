package FenvoZa;

/**
 * Runs a context's statement on its connection, as the driver does, and hands each row of the result to the callback.
 */
public class StatementRunner {
    private final ChainContext context;

    public StatementRunner(ChainContext context) {
        this.context = context;
    }

    public void run(OperationCallback cb) throws HttpException {
        // execute returns the whole result first; rows then go to the callback in result order.
        for (PropertyBag row : MarketoOperations.execute(context.connection, context.statement).getRows()) {
            cb.onRow(row);
        }
    }
}
