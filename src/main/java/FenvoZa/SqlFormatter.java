package FenvoZa;

/** Writes names into SQL text as QueryParser reads them: [name]. */
class SqlFormatter {
   private static final SqlFormatter DEFAULT = new SqlFormatter();

   static SqlFormatter getDefault() {
      return DEFAULT;
   }

   String quote(SqlIdentifier identifier) {
      return "[" + identifier.getName() + "]";
   }
}
