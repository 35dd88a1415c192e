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
 public static ResultData of(qse session) {
  List<String> names = session.getColumnNames();
  FieldDef[] columns = new FieldDef[names.size()];
  for (int i = 0; i < columns.length; i++) {
   columns[i] = new ColumnInfo(names.get(i), "string", -1, false, true, 2, null);
  }
  List<Object[]> rows = new ArrayList<Object[]>();
  for (vse r : session.getRows()) {
   rows.add(names.stream().map(r::get).toArray());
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
