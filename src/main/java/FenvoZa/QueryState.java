package FenvoZa;

/** The state of a QueryHandler. */
public enum QueryState {
   Idle, Connected, Closed
}
