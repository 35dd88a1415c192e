package FenvoZa;

/** A Cons with a tag and flags. */
public class TaggedCons extends Cons {
    /**
     * The tag is fixed at construction, and flags stay 0 until setFlags is called.
     */
    private int tag;
    private int flags;

    public TaggedCons(Object car, Object cdr, int tag) {
	super(car, cdr);
	this.tag = tag;
    }

    public void setFlags(int flags) {
	this.flags = flags;
    }
}
