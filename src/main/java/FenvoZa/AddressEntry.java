/*
 * Holds a labelled address and its type for display.
 */
package FenvoZa;

class AddressEntry {

	private String label;

	private String address;

	private int type;

	AddressEntry(String label, String address, String comment, int type) {

		this.label = label;

		this.address = address;

		this.type = type;
	}

	public int getType() {

		return type;
	}

	public String getValue() {

		// An empty label gives the bare address; otherwise the quoted label, a space, then the
		// address in angle brackets.
		return label.length() == 0 ? address : "\"" + label + "\" <" + address + ">";
	}
}
