package FenvoZa;

/** How much of a query its source runs: none of it, part of it (the engine completes it) or all of it. */
public enum PushdownLevel {
    None, Partial, Complete
}
