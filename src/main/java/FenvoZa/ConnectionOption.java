package FenvoZa;

/** The connection options the engine reads. */
public final class ConnectionOption {
    /** Whether {fn ...} escapes are mapped to the engine's functions (default true). */
    public static final OptionKey AllowScalarFunctions = new OptionKey("AllowScalarFunctions");

    private ConnectionOption() {
    }
}
