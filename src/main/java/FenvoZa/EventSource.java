package FenvoZa;

/** Identifies one source of events of a listener group (compared by identity). */
public interface EventSource {
}
