package FenvoZa;

/** The session of a statement on a table: it makes the records of results and of the procedures a write runs. */
public class StatementContext extends OperationContext {
    public StatementContext(MarketoContext connection, PropertyBag arguments, PropertyBag options) {
        super(connection, arguments, options);
    }

    /**
     * Makes a new record on every call; the context keeps no reference to it.
     */
    public ResultRecord createRecord() {
        return new ResultRecord();
    }

    public ApiResult create() {
        return new ApiResult();
    }
}
