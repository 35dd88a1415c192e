package FenvoZa;

/** The scalar function base under another name. */
public abstract class ScalarFunction extends SqlFunction {
    public ScalarFunction(String name, int type, int minArgs, int maxArgs) {
        super(name, type, minArgs, maxArgs);
    }
}
