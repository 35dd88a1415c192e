package FenvoZa;

/** The connection as the import job reads table schemas from it. */
public interface SchemaProvider extends ConnectorContext
{
}
