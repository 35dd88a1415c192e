package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** The rows of a result in memory: its columns and one value array per row. */
public class ResultData {
 private final FieldDef[] columns;
 private final List<Object[]> rows;

 public ResultData(FieldDef[] columns, List<Object[]> rows) {
  this.columns = columns;
  this.rows = rows;
 }

 /** The output of an operation: its columns (text) and rows, in the order the operation set them. */
 public static ResultData of(OperationContext session) {
  // A result the operation already set is returned as it is; rows are rebuilt only when it set
  // none.
  if (session.result != null) {
   return session.result;
  }
  List<String> names = session.getColumnNames();
  List<Object[]> rows = new ArrayList<Object[]>();
  for (PropertyBag r : session.getRows()) {
   // Each row's values are taken by column name in getColumnNames order, so every array lines up
   // with the columns.
   rows.add(names.stream().map(r::get).toArray());
  }
  return of(names.toArray(new String[0]), rows);
 }

 /** Columns (text) of these labels, in order (a label may repeat), with the rows. */
 static ResultData of(String[] names, List<Object[]> rows) {
  FieldDef[] columns = new FieldDef[names.length];
  for (int i = 0; i < columns.length; i++) {
   // Every column is typed as text, whatever the values hold.
   columns[i] = new ColumnInfo(names[i], "string", -1, false, true, 2, null);
  }
  return new ResultData(columns, rows);
 }

 public FieldDef[] getColumns() {
  return columns;
 }

 public List<Object[]> getRows() {
  return rows;
 }

 public int getRowCount() {
  return rows.size();
 }
}
