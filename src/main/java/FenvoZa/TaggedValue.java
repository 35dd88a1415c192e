package FenvoZa;

public class TaggedValue extends dd {
    public TaggedValue(Object car, Object cdr) {
	super(car, cdr, 8);
	this.d(192);
    }
}
