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
	private final HashMap<String, Integer> attCols = new HashMap<String, Integer>();
	private Vector<String> attRows = new Vector<String>();

	final private HashMap<String,String> _originalAttributeValuesKeyToAttributeNameMap;
	private boolean _inHeader = true;
	private int _originalAttributeValuesColumn = -1;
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
			JsonReader qn = new JsonReader();
			qn.setStrict(true);
			qn.config("StringProcessingOptions=3");
			qn.setInput(oavString);
			qn.parse();
			qn.setPath("/");
			for (int i = 0; i < qn.getCount(); i++)
			{
				final String code = qn.getName(i);
				final String name = _originalAttributeValuesKeyToAttributeNameMap.get(code);
				final String origText = attributeValue(qn, code, i);
				if (attCols.containsKey(name))
				{
					final Integer colIdx = attCols.get(name);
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
					attCols.put(name, attRows.size());
					attRows.add(origText);
				}
				qn.setPath("/json");
			}
		}
		catch (Exception ex)
		{
			throw ExceptionUtils.wrap(ex, Messages.format("Unable to parse activity attributes JSON. {0}", Settings.getMessage(ex)));
		}
	}

	// Array values are joined with commas
	private static String attributeValue(JsonReader qn, String code, int i)
	{
		qn.setPath("/json/" + code + "[]");
		if (qn.getCount() > 0)
		{
			StringBuilder b = new StringBuilder();
			for (int k = 0; k < qn.getCount(); k++)
			{
				b.append(qn.getValue(k)).append(",");
			}
			if (b.length() > 0)
			{
				b.setLength(b.length() - 1);
			}
			return b.toString();
		}
		else
		{
			qn.setPath("/json");
			return nullIfNullLiteral(qn.getValue(i));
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
