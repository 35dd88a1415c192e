/*
 * Block settings preset with type 28, flag arguments 1 and false, and indent 3.
 */
package FenvoZa;

class TypeTwoFunction extends BlockSettings {
	public TypeTwoFunction() {
		setTypeWithFlag(28, 1, false);
		indent = 3;
	}
}
