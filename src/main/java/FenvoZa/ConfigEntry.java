/*
 * Splits a setting at its first '=' into a name part and an optional value, then splits the name
 * part at its first '[' into name and key. A null value marks a read.
 */
package FenvoZa;

/// A setting read or written by name: "Name", "Name[key]", "Name=value" or "Name[key]=value".
public class ConfigEntry
{
	private final String name;
	private final String key;
	private final String value;

	public ConfigEntry(String setting)
	{
		int eq = setting.indexOf('=');
		String n = eq < 0 ? setting : setting.substring(0, eq);
		value = eq < 0 ? null : setting.substring(eq + 1);
		int br = n.indexOf('[');
		// Only the name is trimmed; the key and the value keep their spaces.
		name = (br < 0 ? n : n.substring(0, br)).trim();
		// For "Cols[a]=1" the key is "a". With no ']' after the '[' the key runs to the end of the
		// name part, and with no '[' it is empty.
		key = br < 0 ? "" : n.substring(br + 1, n.lastIndexOf(']') > br ? n.lastIndexOf(']') : n.length());
	}

	public boolean is(String n)
	{
		return name.equalsIgnoreCase(n);
	}

	public boolean isGet()
	{
		return value == null;
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	public int getIntValue()
	{
		return Integer.parseInt(value.trim());
	}

	public boolean getBoolValue()
	{
		// Only "true" in any case, or "1", gives true. Like getIntValue, this needs a non-null
		// value, so it is only for a set.
		return value.trim().equalsIgnoreCase("true") || value.trim().equals("1");
	}
}
