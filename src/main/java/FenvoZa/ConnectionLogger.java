package FenvoZa;

/**
 * The connection log as the downloads call it: log(level, module, text) and logException(level, module, e), from
 * LeveledLog.
 */
public interface ConnectionLogger extends LeveledLog
{
}
