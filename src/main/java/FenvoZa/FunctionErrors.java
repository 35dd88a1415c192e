package FenvoZa;

/** The SQL error factory under another name. */
public class FunctionErrors extends ErrorFactory {
}
