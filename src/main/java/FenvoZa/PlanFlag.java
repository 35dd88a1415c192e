package FenvoZa;

/** A mark the planner puts on a plan: NO_FAST_PATH, a condition it could not push down as it is. */
enum PlanFlag {
   NO_FAST_PATH
}
