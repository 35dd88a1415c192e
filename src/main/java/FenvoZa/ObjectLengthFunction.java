package FenvoZa;

/** LENGTH: the number of characters of the value's text, or of bytes of binary data. */
public class ObjectLengthFunction extends SqlFunction {
    public ObjectLengthFunction() {
        super("LENGTH", 4, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        checkArguments(args);
        return isNull(args[0]) ? null : args[0] instanceof byte[] ? ((byte[]) args[0]).length
                : converter.asString(args[0]).length();
    }
}
