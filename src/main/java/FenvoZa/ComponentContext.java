package FenvoZa;

/** The connection as the import job sees it (getInt from Configuration, table schemas from SchemaProvider). */
public interface ComponentContext extends SchemaProvider, Configuration
{
}
