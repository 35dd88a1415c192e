package FenvoZa;

/** The priority of a message logged through the server context. */
public enum LogLevel {
    ERROR, INFO, DEBUG
}
