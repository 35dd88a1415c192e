package FenvoZa;

/** The connection as the metadata loaders see it. */
public interface RequestEnvironment extends ConnectorContext {
}
