package FenvoZa;

/** What a script call runs. */
public interface CallTarget {
    Object invoke(String name, Object[] args) throws Exception;
}
