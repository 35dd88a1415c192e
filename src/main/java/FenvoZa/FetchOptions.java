package FenvoZa;

/** How a statement's rows are fetched (none: all at once). */
public class FetchOptions {
}
