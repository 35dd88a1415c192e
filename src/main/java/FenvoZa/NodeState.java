package FenvoZa;

/**
 * Reusable traversal state holding the bounds and range data of a lookup.
 */
final class NodeState
{
  // allocation-free state object for iterating through the data
  final NodeStore store;
  final int[] buckets;
  int start;
  int end;
  int depth;
  boolean isRange;
  boolean isSpan;
  int low;
  int high;

  /**
   * Creates an empty traversal state with reusable scratch arrays.
   */
  NodeState()
  {
    store = new NodeStore();
    buckets = new int[4];
  }

  /**
   * Clears the traversal state back to its reusable initial values.
   */
  void reset()
  {
    start = 0x40000000;
  }

  /**
   * Sets single-result traversal bounds.
   *
   * @param start inclusive start offset
   * @param end exclusive end offset
   * @param depth traversal depth
   */
  void setState(int start, int end, int depth)
  {
    this.start = start;
    this.end = end;
    this.depth = depth;
    isRange = false;
  }

  /**
   * Sets inclusive-range traversal bounds.
   *
   * @param start range start offset
   * @param end inclusive end offset
   * @param depth traversal depth
   */
  void setSpan(int start, int end, int depth)
  {
    this.start = start;
    this.end = end+1;
    this.depth = depth;
    isRange = true;
    isSpan = false;
  }

  /**
   * Sets range traversal state with an attached span.
   *
   * @param start start offset
   * @param low span start, also the base of the end offset
   * @param high span end
   * @param count amount added to {@code low} for the end offset
   * @param depth traversal depth
   */
  void setRange(int start, int low, int high, int count, int depth)
  {
    this.start = start;
    this.end = low+count+1;
    this.depth = depth;
    isRange = true;
    isSpan = true;
    this.low = low;
    this.high = high;
  }
}
