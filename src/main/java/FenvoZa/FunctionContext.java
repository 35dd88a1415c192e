package FenvoZa;

/** Where an aggregate call was parsed. */
public interface FunctionContext {
}
