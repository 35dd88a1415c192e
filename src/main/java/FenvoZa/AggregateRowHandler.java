package FenvoZa;

public class AggregateRowHandler extends ColumnRowHandler {
   public AggregateRowHandler(ResultProcessor owner, FieldDef field, QueryContext context) {
      super(owner, field, context);
   }

   @Override
   protected CellValue getRowOrZero(Row row, int index, boolean flag) {
      // An index at or past the row's end reads as numeric zero instead of failing, so short rows
      // still aggregate.
      return row.size() <= index ? new NumericValue(0.0) : (CellValue)row.getAt(index);
   }

   @Override
   public void processRow(String column, SortColumn first, SortColumn next, SortColumn value, boolean nullValue)
         throws Exception {
      if (value == null) {
         this.markMissing(column);
      }

      if (nullValue) {
         this.markNull(column);
      }

      if (this.getContext().isTracked()) {
         this.markTracked(column);
      }
   }

   @Override
   protected ValueNode fillRow(CellValue value, ValueNode target) throws Exception {
      // The context must be a NumericFormat here, or the cast fails. Any nonzero mode is passed as
      // true.
      NumericFormat format = (NumericFormat)this.getContext();
      ((NumericValue)value).configure(format.getPrecision(), format.getScale(), format.getMode() != 0);
      return value;
   }

   @Override
   public boolean isSingleValued() {
      return true;
   }

   @Override
   public int getTypeId() {
      return 8;
   }
}
