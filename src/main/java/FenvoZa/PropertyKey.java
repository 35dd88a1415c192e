package FenvoZa;

/** Names of connection settings. */
public enum PropertyKey {
    UseRSBTime
}
