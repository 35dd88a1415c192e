package FenvoZa;

/** The base of the script formatters. */
public abstract class FunctionBase implements StringFunction {
}
