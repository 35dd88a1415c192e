package FenvoZa;

public class CsvSettings {
   /** TRUE: a value may be quoted ("a,b", "" inside for one quote); FALSE: quotes are plain characters. */
   public enum QuoteMode {
      FALSE, TRUE
   }
}
