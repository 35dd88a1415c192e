package FenvoZa;

/** What a connection is doing. */
public enum ConnectionStatus {
    IDLE, FETCHING
}
