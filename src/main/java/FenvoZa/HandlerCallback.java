package FenvoZa;

/** The callback handed to a handler: the session, under the names its handlers take it. */
public interface HandlerCallback extends MetaDataSource, ExportOptions, ParameterSource {
}
