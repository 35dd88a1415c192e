package FenvoZa;

/** A statement built in code (StatementNode) under the name ColumnsMetaData uses. */
public class QueryCommand extends StatementNode {
    public QueryCommand(Object statement) {
        super(statement);
    }
}
