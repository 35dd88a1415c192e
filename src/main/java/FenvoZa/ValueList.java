package FenvoZa;

import java.util.ArrayList;
import java.util.Arrays;

/** A list of values (the right side of IN) in a query built in code. */
public class ValueList extends ListExpression implements ValueExpression {
    public ValueList(ValueExpression[] values) {
        super(new ArrayList<SqlExpression>(Arrays.asList(values)));
    }
}
