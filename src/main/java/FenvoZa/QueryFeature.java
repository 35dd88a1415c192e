package FenvoZa;

/** A feature a source may support natively. */
public enum QueryFeature {
    Offset
}
