package FenvoZa;

/** Holds the record that a JSON reader is handing over. */
public class JsonSerializer {
   private JsonRecord current;

   public JsonRecord getCurrentRecord() {
      return this.current;
   }

   public void setCurrentRecord(JsonRecord record) {
      this.current = record;
   }
}
