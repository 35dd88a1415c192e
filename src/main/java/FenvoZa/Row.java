package FenvoZa;

/** A result row read by column name. */
public interface Row {
    String get(String name);
}
