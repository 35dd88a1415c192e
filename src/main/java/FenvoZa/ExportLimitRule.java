package FenvoZa;

class ExportLimitRule extends BlockSettings {
   public ExportLimitRule() {
      this.setTypeWithFlag(27, 4, false);
      this.indent = 3;
   }
}
