package FenvoZa;

import javax.swing.JTextField;

class IntegerTextField extends JTextField
{
	public int value;

	public IntegerTextField(int v)
	{
		value = v;
	}
}
