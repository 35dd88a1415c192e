package FenvoZa;

/** A statement built in code with its named parameters (QueryParameter). */
public class PreparedQuery {
    private final StatementNode statement;
    private final ParameterList parameters;

    public PreparedQuery(StatementNode statement, ParameterList parameters) {
        this.statement = statement;
        this.parameters = parameters;
    }

    public StatementNode getStatement() {
        return statement;
    }

    public ParameterList getParameters() {
        return parameters;
    }
}
