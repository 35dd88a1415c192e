package FenvoZa;

/**
 * Field that holds a list of names.
 */
class NameListField extends ListField
{
	public String[] getValues()
	{
		return toStringArray(getData(0));
	}
}
