/*
 * Splits comma- or semicolon-separated address lists into entries that each have a token and an
 * optional label, taken from text before an unquoted '<'; angle brackets and surrounding quotes
 * are removed. The static helpers replace or join the AddressEntry items of one type in a Vector.
 * Each next() call resumes at pos, so a parser reads its input once from start to end.
 */
package FenvoZa;

import java.util.Vector;

class ListTokenParser {

	public static void parseInto(Vector target, String csv, int sourceType) {

		// Runs backwards so that removing an element does not shift the ones still to be checked.
		for (int i = target.size() - 1; i >= 0; --i) {

			AddressEntry row = (AddressEntry) target.get(i);

			if (row.getType() == sourceType)
				target.removeElementAt(i);
		}

		ListTokenParser ltp = new ListTokenParser(csv);

		while (ltp.next()) {

			AddressEntry row = new AddressEntry(ltp.getLabel(), ltp.getToken(), "", sourceType);

			target.add(row);
		}
	}

	public static String join(Vector source, int sourceType) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < source.size(); ++i) {

			AddressEntry row = (AddressEntry) source.elementAt(i);

			if (row.getType() == sourceType) {

				// The separator goes only between matched values; no match gives an empty string.
				if (buffer.length() != 0)
					buffer.append(", ");

				buffer.append(row.getValue());
			}
		}

		return buffer.toString();
	}

	private int state = 0;

	private int pos = 0;

	private int length = 0;

	private char[] data = null;

	private String token = "";

	private String label = "";

	ListTokenParser(String data) {

		this.data = data.toCharArray();

		length = this.data.length;
	}

	public boolean next() {

		if (pos == length) {

			return false;
		}

		token = label = "";

		int elementStart = pos;

		int elementEnd = pos;

		int quoteCount = 0;

		while (pos < length) {

			char ch = data[pos++];

			if (Character.isWhitespace(ch)) {

				continue;
			}

			switch (state) {

			case 0:

				if (ch == ',' || ch == ';') {

					continue;
				}

				elementStart = pos - 1;

				state = 1;

				break;

			case 2:

				if (Character.isWhitespace(ch)) {

					elementEnd = pos;

					continue;
				}

				if (ch == ',' || ch == ';') {

					if (data[elementStart] == '<')
						++elementStart;

					if (data[elementEnd - 1] == '>')
						--elementEnd;

					this.token = new String(data, elementStart, elementEnd - elementStart);

					state = 0;

					return true;
				}

				elementEnd = pos;

				continue;
			}

			// An unquoted '<' after some text ends the label, which loses its surrounding quotes,
			// and switches to state 2 to read the address.
			if (ch == '<' && elementEnd > elementStart && quoteCount == 0) {

				if (data[elementStart] == '"')
					++elementStart;

				if (data[elementEnd - 1] == '"')
					--elementEnd;

				this.label = new String(data, elementStart, elementEnd - elementStart);

				elementStart = pos - 1;

				state = 2;

				elementEnd = pos;

				continue;
			}

			if (Character.isWhitespace(ch)) {

				elementEnd = pos;

				continue;
			}

			if (ch == '"') {

				quoteCount = (quoteCount == 0) ? 1 : 0;
			}

			// Separators inside quotes do not end the entry, and a backslash inside quotes skips
			// the character after it.
			if (quoteCount == 0 && (ch == ',' || ch == ';')) {

				if (data[elementStart] == '<')
					++elementStart;

				if (data[elementEnd - 1] == '>')
					--elementEnd;

				this.token = new String(data, elementStart, elementEnd - elementStart);

				state = 0;

				return true;
			}

			if (ch == '\\' && quoteCount != 0 && pos < length)
				++pos;

			elementEnd = pos;
		}

		// End of input ends the last entry without a trailing separator; angle brackets are
		// stripped as in the separator cases.
		if (elementStart != elementEnd) {

			if (data[elementStart] == '<')
				++elementStart;

			if (data[elementEnd - 1] == '>')
				--elementEnd;

			this.token = new String(data, elementStart, elementEnd - elementStart);

			return true;
		}

		return (elementStart != elementEnd);
	}

	public String getToken() {

		return token;
	}

	public String getLabel() {

		return label;
	}
}
