package FenvoZa;

/** The connection log as BulkExportFilter calls it. */
public interface ExportLogger extends LeveledLog {
}
