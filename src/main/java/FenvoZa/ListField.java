/*
 * Keeps one raw entry per row and turns an entry into strings on demand. Null and empty text give
 * no strings, other text splits at commas with the spaces around them dropped, and collections and
 * arrays convert element by element.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A field whose entries are lists of values (a collection, an array or a comma-separated text). */
class ListField
{
	private final List<Object> data = new ArrayList<Object>();

	public void add(Object values)
	{
		data.add(values);
	}

	protected Object getData(int index)
	{
		// An index past the end gives null rather than throwing.
		return index < data.size() ? data.get(index) : null;
	}

	protected static String[] toStringArray(Object values)
	{
		if (values == null)
			return new String[0];
		if (values instanceof String)
			return ((String) values).isEmpty() ? new String[0] : ((String) values).split("\\s*,\\s*");
		Object[] items = values instanceof Collection ? ((Collection<?>) values).toArray() : (Object[]) values;
		String[] out = new String[items.length];
		for (int i = 0; i < items.length; i++)
			out[i] = items[i] == null ? null : items[i].toString();
		return out;
	}
}
