package FenvoZa;

/** An item of a select list (SqlNode). */
public interface Selectable {
    boolean hasAlias();

    String getAlias();

    String getName();
}
