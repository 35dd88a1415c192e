/*
 * Cons cell whose index is set to zero when built.
 */
package FenvoZa;

public class IndexedPair extends Cons {

	public IndexedPair(Object car, Object cdr) {
		super(car, cdr);
		setIndex(0);
	}
}
