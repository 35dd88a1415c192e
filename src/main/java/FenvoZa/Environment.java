package FenvoZa;

/** The environment that text lookups run in. */
public final class Environment {
    private static final Environment CURRENT = new Environment();

    private Environment() {
    }

    public static Environment current() {
        return CURRENT;
    }
}
