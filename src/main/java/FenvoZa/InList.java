/*
 * Copies the IN values into a mutable SqlExpression list, where an element that is not a
 * SqlExpression throws ArrayStoreException; getValues copies them back into a new array.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.Arrays;

/** The value list of IN (...). */
public class InList extends ListExpression {
    public InList(Expression[] values) {
        super(new ArrayList<>(Arrays.asList(
                (SqlExpression[]) Arrays.copyOf(values, values.length, SqlExpression[].class))));
    }

    public Expression[] getValues() {
        return getItems().toArray(new Expression[0]);
    }
}
