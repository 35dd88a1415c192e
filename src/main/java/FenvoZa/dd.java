package FenvoZa;

/** A Cons with a tag; d(int) sets its flags (192 = 0xC0). */
public class dd extends Cons {
    private int tag;
    private int flags;

    public dd(Object car, Object cdr, int tag) {
	super(car, cdr);
	this.tag = tag;
    }

    public void d(int flags) {
	this.flags = flags;
    }
}
