package FenvoZa;

/** Where a condition left to the engine belongs. */
public enum ClauseType {
    Where
}
