package FenvoZa;

/** A symbol of a script library: its name and kind (function, variable, feed). */
public class ScriptElement {
    private final String name;
    private final int type;

    public ScriptElement(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
