package FenvoZa;

/** A value of a cursor's row (its value: i()). */
public class ide {
    private final Object value;

    public ide(Object value) {
        this.value = value;
    }

    public Object i() {
        return value;
    }
}
