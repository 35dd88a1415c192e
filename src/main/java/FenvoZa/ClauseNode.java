package FenvoZa;

/** A clause of a statement that a NodeFilter may skip (a JoinClause). */
public interface ClauseNode {
}
