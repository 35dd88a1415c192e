/*
 * Holds an EXEC statement: the procedure name, which doubles as its table name, and its named
 * parameters in insertion order. toString prints it back as SQL.
 */
package FenvoZa;

import java.util.LinkedHashMap;
import java.util.Map;

/** EXEC[UTE] procedure [@]Name = value, ...: a stored procedure and its named inputs in the order given. */
public class ExecStatement extends SqlStatement {
    private final String procedure;
    private final Map<String, SqlNode> parameters = new LinkedHashMap<>();

    public ExecStatement(String procedure) {
        this.procedure = procedure;
    }

    @Override
    public StatementType getType() {
        return StatementType.EXEC;
    }

    @Override
    public String getTableName() {
        return procedure;
    }

    public String getProcedureName() {
        return procedure;
    }

    public Map<String, SqlNode> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EXEC [" + procedure + "]");
        // A parameter is preceded by a space while no '=' is in the text yet, and by a comma after
        // that, so two parameters give EXEC [P] @a = 1, @b = 2.
        parameters.forEach((k, v) -> sb.append(sb.indexOf("=") < 0 ? " " : ", ")
                .append('@').append(k).append(" = ").append(v));
        return sb.toString();
    }
}
