package FenvoZa;

/** The key of a connection option (its property name). */
public final class OptionKey {
    private final String name;

    public OptionKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
