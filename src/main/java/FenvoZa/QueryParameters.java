package FenvoZa;

/** The parameters of a request by name (a StringResolver substitutes them). */
public class QueryParameters extends java.util.TreeMap<String, String> {
  public QueryParameters() {
    super(String.CASE_INSENSITIVE_ORDER);
  }
}
