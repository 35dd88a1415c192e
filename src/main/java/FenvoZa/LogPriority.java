package FenvoZa;

/** The weight of a traced stage: HIGH for timed stages. */
public enum LogPriority {
    UNKNOWN, NORMAL, HIGH
}
