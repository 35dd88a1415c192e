/*
 * Text field tagged with a row index that can optionally filter its input down to an integer
 * pattern.
 */
package FenvoZa;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class IntegerTextField extends JTextField
{
	public int row;

	public IntegerTextField(int row)
	{
		this.row = row;
	}

	/** With digitsOnly, only digits (and a leading minus sign) of what is typed or set are kept. */
	public IntegerTextField(int row, boolean digitsOnly)
	{
		this(row);
		if (digitsOnly)
			((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter()
			{
				@Override
				public void insertString(FilterBypass fb, int off, String text, AttributeSet a) throws BadLocationException
				{
					// Routes inserts through replace so typing and pasting share one filter.
					replace(fb, off, 0, text, a);
				}

				@Override
				public void replace(FilterBypass fb, int off, int len, String text, AttributeSet a) throws BadLocationException
				{
					StringBuilder b = new StringBuilder();
					// Drops non-digits and keeps a minus only as the first kept character at
					// offset 0; e.g. "-1a2" at offset 0 becomes "-12", while "-5" at offset 3
					// becomes "5".
					for (int i = 0; text != null && i < text.length(); i++)
						if (Character.isDigit(text.charAt(i)) || (text.charAt(i) == '-' && off == 0 && b.length() == 0))
							b.append(text.charAt(i));
					super.replace(fb, off, len, b.toString(), a);
				}
			});
	}
}
