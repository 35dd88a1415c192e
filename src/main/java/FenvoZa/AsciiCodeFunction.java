package FenvoZa;

/**
 * Returns the ASCII code of the first character in a string.
 */
public class AsciiCodeFunction extends ScalarFunction {
	/**
	 * Creates a new AsciiCodeFunction.
	 */
	public AsciiCodeFunction() {
		super("ASCII",
				4,
				1,
				1);
	}

	@Override
	public Object evaluate(EvaluationContext evaluationContext, Object[] parameters) throws Exception {
		checkArgs(parameters);
		if (isNull(parameters[0]))
			return null;
		String text = Values.toText(
				parameters[0],
				"\0");
		return text.length() > 0 ? (int) text.charAt(0) : 0;
	}
}
