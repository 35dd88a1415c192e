package FenvoZa;

/**
 * The connection log as the downloads call it: log(level, module, text) and logException(level, module, e), from hob.
 */
public interface ConnectionLogger extends hob
{
}
