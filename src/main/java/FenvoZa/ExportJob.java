package FenvoZa;

/** The request of a column listing: its parameters (TableName) and where table definitions are read. */
public interface ExportJob extends MetadataSource, ConnectionProvider {
    Config getConfig();

    MetadataSource getSource();
}
