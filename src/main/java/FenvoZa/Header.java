package FenvoZa;

/**
 * A name and its value: an HTTP header (or, as XmlAttribute, an XML attribute).
 */
public class Header {

    private final String name;

    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
