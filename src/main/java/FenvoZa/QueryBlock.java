package FenvoZa;

/** A query block (a SELECT or subselect) under the name the planner uses. */
public interface QueryBlock {
}
