/*
 * Implements CHAR_LENGTH for exactly one argument. A string returns its Unicode code point count,
 * so a surrogate pair counts as one, and any other value is passed to ObjectLengthFunction.
 */
package FenvoZa;

import java.sql.Types;

public class CharLengthFunction extends AbstractFunction {

    public CharLengthFunction() {
        super("CHAR_LENGTH", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext ctx, Object[] arguments) throws Exception {
        validateArgs(arguments);
        if (arguments[0] instanceof String) {
            String s = (String) arguments[0];
            return s.codePointCount(0, s.length());
        }
        return new ObjectLengthFunction().evaluate(ctx, arguments);
    }

}
