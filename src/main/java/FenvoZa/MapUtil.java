package FenvoZa;

import java.util.Hashtable;
import java.util.Map;

/** Look-ups in a table whose keys are matched without regard to case. */
class MapUtil
{
	static boolean hasKey(Hashtable table, String key)
	{
		return getValue(table, key) != null;
	}

	static Object getValue(Hashtable table, String key)
	{
		if (table.containsKey(key))
			return table.get(key);
		for (Object e : table.entrySet())
			if (key.equalsIgnoreCase(String.valueOf(((Map.Entry) e).getKey())))
				return ((Map.Entry) e).getValue();
		return null;
	}
}
