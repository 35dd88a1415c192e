package FenvoZa;

/** Named settings read by name, such as the CSV options of CsvWriter. */
public interface PropertyMap {
   String getProperty(String name);
}
