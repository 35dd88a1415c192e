package FenvoZa;

/** A literal token: its type and text. */
public class kub {
    private final LiteralType type;
    private final String text;

    public kub(LiteralType type, String text) {
        this.type = type;
        this.text = text;
    }

    /** The NULL literal. */
    public static kub g() {
        return new kub(null, null);
    }

    public LiteralType getType() {
        return type;
    }

    public String getString(String dflt) {
        return text == null ? dflt : text;
    }

    /** The text (NULL for the NULL literal). */
    @Override
    public String toString() {
        return getString("NULL");
    }

    public int getInt(int dflt) {
        return PlatformUtils.parseInt(text, dflt);
    }
}
