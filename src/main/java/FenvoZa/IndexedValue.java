/*
 * Holds a ColumnInfo together with an integer index in an immutable pair.
 */
package FenvoZa;

class IndexedValue {
  public final int index;
  public final ColumnInfo value;

  IndexedValue(int index, ColumnInfo value) {
    this.index = index;
    this.value = value;
  }
}
