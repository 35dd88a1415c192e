package FenvoZa;

/** The rows a ReaderFactory's reader yields. */
public interface ResultSource<T> extends Iterable<T> {
}
