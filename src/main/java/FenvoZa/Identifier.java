package FenvoZa;

/** A bare name in an expression (a column reference, or a keyword argument such as SQL_TSI_DAY). */
public interface Identifier {
    String getName();
}
