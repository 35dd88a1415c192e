package FenvoZa;

/** A node naming a select item by itself; the parser makes none (its names are ColumnExpressions). */
public interface NamedReference {
}
