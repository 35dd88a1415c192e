package FenvoZa;

/**
 * Name-value pair whose index is always set to zero when it is built.
 */
public class ReturnValueHolder extends Cons {
    public ReturnValueHolder(Object name, Object value) {
	super(name, value);
	this.setIndex(0);
    }
}
