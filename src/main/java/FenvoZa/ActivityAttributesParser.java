/*
 * Turns a stream of cell values into rows, with the first row acting as a header that maps each
 * column name to its index. When a key-to-name map is given and a header is named "attributes"
 * (case ignored), each later row's JSON in that column is parsed. Each JSON entry is written into
 * the column for its mapped name, and columns are added as needed. Every finished row goes to the
 * Sink with the shared column map, which keeps growing across rows. The first HttpException stops
 * all processing and is rethrown only by throwIfFailed.
 */
package FenvoZa;

import java.util.HashMap;
import java.util.Vector;

/**
 * Extracts the entries of the JSON "attributes" column of each row into columns of their own.
 */
public class ActivityAttributesParser implements RowHandler
{
	public interface Sink
	{
		void accept(HashMap<String, Integer> attCols, Vector<String> attRows) throws HttpException ;
	};

	private final Sink callback;
	/**
	 * Maps column name to index. The header fills it and JSON keys extend it, so a column first
	 * seen in one row stays for all later rows.
	 */
	private final HashMap<String, Integer> attCols = new HashMap<String, Integer>();
	private Vector<String> attRows = new Vector<String>();

	final private HashMap<String,String> _originalAttributeValuesKeyToAttributeNameMap;
	private boolean _inHeader = true;
	private int _originalAttributeValuesColumn = -1;
	/**
	 * Once set, addValue and endRow ignore all further input.
	 */
	private HttpException _deferredException;


	public ActivityAttributesParser(Sink callback, HashMap<String,String> originalAttributeValuesKeyToAttributeNameMap) {
		this._originalAttributeValuesKeyToAttributeNameMap = originalAttributeValuesKeyToAttributeNameMap;
		this.callback = callback;
	}

	@Override
	public void addValue(String value)
	{
		if (_deferredException != null)
		{
			return;
		}
		if (_inHeader)
		{
			final int col = attCols.size();
			if (_originalAttributeValuesKeyToAttributeNameMap != null && Settings.equalsIgnoreCase(value, "attributes"))
			{
				_originalAttributeValuesColumn = col;
			}
			attCols.put(value, col);
		}
		else
		{
			attRows.add(nullIfNullLiteral(value));
		}
	}

	@Override
	public void endRow()
	{
		if (_deferredException != null)
		{
			return;
		}
		if (_inHeader)
		{
			_inHeader = false;
		}
		else
		{
			try
			{
				if (_originalAttributeValuesColumn > -1)
				{
					parseOriginalAttributeValues();
				}
				callback.accept(attCols, attRows);
			}
			catch (HttpException ex)
			{
				_deferredException = ex;
			}
			// Each row gets a fresh vector, so the one handed to the Sink is never reused.
			attRows = new Vector<String>();
		}
	}

	private void parseOriginalAttributeValues() throws HttpException
	{
		final String oavString = attRows.get(_originalAttributeValuesColumn);

		if (Settings.isNullOrEmpty(oavString))
		{
			return;
		}

		try
		{
			JsonReader reader = new JsonReader();
			reader.setStrict(true);
			reader.config("StringProcessingOptions=3");
			reader.setInput(oavString);
			reader.parse();
			reader.setPath("/");
			for (int i = 0; i < reader.getCount(); i++)
			{
				final String code = reader.getName(i);
				final String name = _originalAttributeValuesKeyToAttributeNameMap.get(code);
				final String origText = attributeValue(reader, code, i);
				if (attCols.containsKey(name))
				{
					final Integer colIdx = attCols.get(name);
					// Pads a short row so setElementAt has a slot. For example, column 5 on a
					// 3-value row adds nulls at 3, 4 and 5, then index 5 is overwritten.
					while (colIdx.intValue() >= attRows.size())
					{
						attRows.add(null);
					}
					attRows.setElementAt(origText, colIdx);
				}
				else
				{
					while (attCols.size() > attRows.size())
					{
						attRows.add(null);
					}
					// The new column takes the next index after the padded row, so row values and
					// column indexes stay aligned.
					attCols.put(name, attRows.size());
					attRows.add(origText);
				}
				// attributeValue moved the path, so it is restored before the next entry is read.
				reader.setPath("/json");
			}
		}
		catch (Exception ex)
		{
			throw ExceptionUtils.wrap(ex, Messages.format("Unable to parse activity attributes JSON. {0}", Settings.getMessage(ex)));
		}
	}

	// Array values are joined with commas
	private static String attributeValue(JsonReader reader, String code, int i)
	{
		reader.setPath("/json/" + code + "[]");
		// An array entry such as ["a","b"] yields "a,b"; the trailing comma is removed below.
		if (reader.getCount() > 0)
		{
			StringBuilder b = new StringBuilder();
			for (int k = 0; k < reader.getCount(); k++)
			{
				b.append(reader.getValue(k)).append(",");
			}
			if (b.length() > 0)
			{
				b.setLength(b.length() - 1);
			}
			return b.toString();
		}
		else
		{
			// Not an array, so the entry's scalar value is read by position, and a "null" literal
			// becomes null.
			reader.setPath("/json");
			return nullIfNullLiteral(reader.getValue(i));
		}
	}

	private static String nullIfNullLiteral(String s)
	{
		return Settings.equalsIgnoreCase("null", s) ? null : s;
	}

	public void throwIfFailed() throws HttpException
	{
		if (_deferredException != null)
		{
			throw _deferredException;
		}
	}

}
