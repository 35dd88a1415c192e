package FenvoZa;

/** The output of a script evaluation. */
public interface OutputWriter {
}
