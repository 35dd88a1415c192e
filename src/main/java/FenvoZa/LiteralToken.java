package FenvoZa;

/** A literal token: its type and text. */
public class LiteralToken {
    private final LiteralType type;
    private final String text;

    public LiteralToken(LiteralType type, String text) {
        this.type = type;
        this.text = text;
    }

    /** The NULL literal. */
    public static LiteralToken nullLiteral() {
        // With a null type and text, getString gives the caller's default and toString gives NULL.
        return new LiteralToken(null, null);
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
        // A null text gives the default here as well.
        return PlatformUtils.parseInt(text, dflt);
    }
}
