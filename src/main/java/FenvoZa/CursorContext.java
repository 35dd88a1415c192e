package FenvoZa;

/** The statement context a cursor is attached to. */
public class CursorContext {
}
