/*
 * A mutable pair of objects, car and cdr, with a settable index.
 */
package FenvoZa;

public class Cons {

	public Object car;
	public Object cdr;
	private int index;

	public Cons(Object car, Object cdr) {
		this.car = car;
		this.cdr = cdr;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
