/*
 * Wraps a table reference with an alias and a mark flag, copying the name, schema and remaining
 * state from the given reference.
 */
package FenvoZa;

class AliasedTable extends TableReference {

  private String alias;

  private boolean marked;

  public AliasedTable(TableReference table, String alias, boolean mark) {
    super(table.getName(), table.getSchemaName());

    copyFrom(table);

    this.alias = alias;

    this.marked = mark;
  }

  public String getAlias() {
    return alias;
  }

  public boolean isMarked() {
    return marked;
  }
}
