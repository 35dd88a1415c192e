package FenvoZa;

/** What a planner pushes conditions down to: the column a condition's SQL names. */
interface SourceTable {
   SqlIdentifier getIdentifier();
}
