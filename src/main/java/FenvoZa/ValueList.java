package FenvoZa;

import java.util.ArrayList;
import java.util.Arrays;

/** A list of values (the right side of IN) in a query built in code. */
public class ValueList extends ListExpression implements ValueExpression {
    public ValueList(ValueExpression[] values) {
        super(new ArrayList<SqlExpression>(Arrays.asList(values)));
    }

    /** Whether the values can be expanded into rows of a select list: all of them constants. */
    public boolean canExpand() {
        return getItems().stream().allMatch(e -> ((SqlNode) e).isStandalone());
    }
}
