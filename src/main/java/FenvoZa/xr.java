package FenvoZa;

/** A Cons under its other name: a(int) is setIndex. */
public class xr extends Cons {
    public xr(Object car, Object cdr) {
	super(car, cdr);
    }

    public void a(int index) {
	setIndex(index);
    }
}
