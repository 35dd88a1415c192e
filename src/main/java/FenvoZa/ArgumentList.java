package FenvoZa;

/** The arguments of a function call. */
public class ArgumentList<T> extends NodeList<T> {
    public T getArgument(int index) {
        return get(index);
    }
}
