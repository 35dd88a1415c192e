package FenvoZa;

/** The SQL error factory under another name. */
public class SqlErrors extends ErrorFactory {
}
