package FenvoZa;

/** The table a statement built in code reads or writes (a TableReference). */
public interface QuerySource {
    String getName();
}
