package FenvoZa;

/** The scalar function base under another name. */
public abstract class StringFunctionBase extends SqlFunction {
    public StringFunctionBase(String name, int type, int minArgs, int maxArgs) {
        super(name, type, minArgs, maxArgs);
    }
}
