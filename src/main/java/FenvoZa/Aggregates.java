package FenvoZa;

/** Whether an expression is an aggregate call (COUNT, SUM, MIN, MAX, AVG, ...). */
public class Aggregates {
    public static boolean isAggregate(Object expression) {
        return expression instanceof SqlCall && ((SqlCall) expression).isAggregate();
    }
}
