/*
 * An ArrayList of two-element arrays, with the name at index 0 and the value at index 1. A name
 * added alone gets the empty string as its value.
 */
package FenvoZa;

import java.util.ArrayList;

/**
 * A list of name and value pairs.
 */
class NamedValueList extends ArrayList<String[]>
{
	public void add(String name)
	{
		add(name, "");
	}

	public void add(String name, String value)
	{
		add(new String[] { name, value });
	}

	public String getName(int i)
	{
		return get(i)[0];
	}

	public String getValue(int i)
	{
		return get(i)[1];
	}
}
