package FenvoZa;

class FilterGroup {
   public CodeTable primary = new CodeTable();
   public CodeTable secondary = new CodeTable();
   public CodeTable tertiary = new CodeTable();
}
