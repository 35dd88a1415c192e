package FenvoZa;

import java.sql.SQLException;

/** A statement parsed from SQL text (QueryParser), with its main table. */
public class ParsedQuery {
    private final SqlStatement statement;

    public ParsedQuery(SqlStatement statement) {
        this.statement = statement;
    }

    /** Parses the SQL text; bad SQL fails with an HttpException whose code is the SQLState (42000). */
    public static ParsedQuery parse(String sql) throws HttpException {
        try {
            return new ParsedQuery(QueryParser.parse(sql));
        } catch (SQLException e) {
            throw new HttpException(e.getSQLState(), e.getMessage(), e);
        }
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public TableReference getTable() {
        return statement.getTable();
    }
}
