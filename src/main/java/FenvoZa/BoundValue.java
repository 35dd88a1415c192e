package FenvoZa;

/** A value bound to a function argument, with its java.sql.Types code. */
public interface BoundValue {
    int getType();

    Object getValue();
}
