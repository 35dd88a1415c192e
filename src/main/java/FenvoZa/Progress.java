package FenvoZa;

/** The progress of a running operation, as a cancel check sees it. */
public interface Progress {
}
