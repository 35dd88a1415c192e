package FenvoZa;

/** The connection options a query context reads. */
public enum ConfigOption {
    UseRSBTime
}
