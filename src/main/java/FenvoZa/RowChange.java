/*
 * Bundles the operation and data of one row to write behind final fields and getters, with no
 * logic of its own.
 */
package FenvoZa;

import java.util.List;

/**
 * A row to write: the operation, its column names, its values (and previous values), and how many leading columns to
 * skip.
 */
public class RowChange {
   public enum Operation {
      INSERT, UPDATE, DELETE
   }

   private final Operation operation;
   private final boolean newValues;
   private final boolean headerOnly;
   /**
    * No range check is made, so a negative count is stored as given.
    */
   private final int skipCount;
   private final List<String> columnNames;
   private final List<String> values;
   private final List<String> previousValues;

   /**
    * Stores each argument as given, without checks: the lists are shared with the caller rather
    * than copied, and null stays null.
    */
   public RowChange(Operation operation, boolean newValues, boolean headerOnly, int skipCount, List<String> columnNames,
         List<String> values, List<String> previousValues) {
      this.operation = operation;
      this.newValues = newValues;
      this.headerOnly = headerOnly;
      this.skipCount = skipCount;
      this.columnNames = columnNames;
      this.values = values;
      this.previousValues = previousValues;
   }

   public Operation getOperation() {
      return this.operation;
   }

   public boolean usesNewValues() {
      return this.newValues;
   }

   public boolean isHeaderOnly() {
      return this.headerOnly;
   }

   public int getSkipCount() {
      return this.skipCount;
   }

   /**
    * Returns the stored list itself, so changes made through it are seen by every holder of this
    * RowChange.
    */
   public List<String> getColumnNames() {
      return this.columnNames;
   }

   public List<String> getValues() {
      return this.values;
   }

   public List<String> getPreviousValues() {
      return this.previousValues;
   }
}
