package FenvoZa;

/**
 * Pair whose tag and flags are fixed at construction for every instance.
 */
public class TaggedValue extends TaggedCons {
    public TaggedValue(Object car, Object cdr) {
	super(car, cdr, 8);
	this.setFlags(192);
    }
}
