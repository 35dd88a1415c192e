package FenvoZa;

/** The connection log as MarketoHelpers calls it. */
public interface ConnectorLogger extends ConnectionLogger {
}
