package FenvoZa;

/** The parser that built an expression. */
public interface SqlParser {
}
