package FenvoZa;

/** The connection as the write operations see it: properties, log, and the temp tables it keeps. */
public interface DriverConnection extends DriverContext, ConnectionSettings {
    /** The temp tables of this connection, kept in its shared state. */
    default TempTableStore getTempStore() {
        SharedState state = getSharedState();
        synchronized (state) {
            Object store = state.get("#temptables");
            if (store == null) {
                state.put("#temptables", store = new TempTableStore());
            }
            return (TempTableStore) store;
        }
    }
}
