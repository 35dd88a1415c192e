package FenvoZa;

/** The parameters of an operation, read by name. */
public interface Config {
    String getString(String name);
}
