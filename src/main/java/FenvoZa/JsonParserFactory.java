package FenvoZa;

/** Makes the record holder of a JSON reader. */
public class JsonParserFactory {
    public JsonSerializer createParser() {
        return new JsonSerializer();
    }
}
