package FenvoZa;

/** A formatter of script text: the value and the formatter's parameters give the new value. */
public interface StringFunction {
    String evaluate(String text, String[] params) throws HttpException;
}
