package FenvoZa;

/** The scalar function base under another name. */
public abstract class AbstractFunction extends SqlFunction {
    public AbstractFunction(String name, int type, int minArgs, int maxArgs) {
        super(name, type, minArgs, maxArgs);
    }
}
