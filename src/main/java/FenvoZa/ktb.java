package FenvoZa;

/** The callback handed to a handler, under the name StoredProcedure uses. */
public interface ktb extends MetaDataSource, ExportOptions, ParameterSource {
}
