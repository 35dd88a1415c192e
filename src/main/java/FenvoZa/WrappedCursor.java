package FenvoZa;

/** A cursor over another cursor. */
public interface WrappedCursor extends ResultCursor {
    ResultCursor getDelegate();
}
