package FenvoZa;

/** Which comparisons CriteriaSet.findReferences collects: those that can carry values from one column to another. */
public enum ReferenceKind {
    ValuePropagation
}
