package FenvoZa;

/** A PropertyBag under the names StoredProcedure calls. */
public class vse extends PropertyBag {
    /** The names. */
    public Iterable<String> a() {
        return getNames();
    }

    /** The number of values of a name. */
    public int b(String name) {
        return getCount(name);
    }

    public String a(String name, int index) {
        return getAt(name, index);
    }

    /** Non-zero when a value was given for the name. */
    public int getState(String name) {
        return getCount(name);
    }

    public String a(String name) {
        return get(name);
    }
}
