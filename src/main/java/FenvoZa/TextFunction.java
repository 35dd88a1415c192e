package FenvoZa;

/** The script formatter under another name. */
public interface TextFunction extends StringFunction {
}
