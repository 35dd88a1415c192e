package FenvoZa;

/** The connection as the paged readers (BaseLeadQuery) see it. */
public interface Configuration extends DriverContext, ConfigSource, ConnectionSettings {
    default int getInt(String name, int defaultValue) {
        return getIntProperty(name, defaultValue);
    }
}
