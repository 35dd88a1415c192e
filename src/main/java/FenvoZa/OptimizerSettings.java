package FenvoZa;

/** Switches of the query planner. */
final class OptimizerSettings {
    /** Whether join criteria propagation (PropagatedCriteria) is off. */
    static boolean disablePropagation;

    private OptimizerSettings() {
    }
}
