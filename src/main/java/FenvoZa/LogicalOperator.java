package FenvoZa;

/** The operator joining two conditions. */
public enum LogicalOperator {
    And, Or
}
