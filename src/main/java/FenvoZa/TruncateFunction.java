/*
 * Cuts text to at most the length given by its first parameter.
 */
package FenvoZa;

public class TruncateFunction extends FunctionBase implements StringFunction
{
	@Override
	public String evaluate(String text, String[] params) throws HttpException
	{
		if(params.length < 1)
		{
			throw new HttpException(PlatformUtils.getTypeName(this), "You must set one parameter.");
		}
		int max = PlatformUtils.parseInt(params[0], 1);
		String result = text;
		// A negative limit leaves the text unchanged; for example, "abcdef" with 3 becomes "abc",
		// and with 10 it stays "abcdef".
		if(max >= 0 && text.length() > max)
		{
			result = text.substring(0, max);
		}
		
		return result;
	}
}
