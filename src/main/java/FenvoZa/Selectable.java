package FenvoZa;

/** An item of a select list (SqlNode). */
public interface Selectable {
}
