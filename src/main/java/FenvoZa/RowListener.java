package FenvoZa;

/** Told of each record a JsonMapping maps, through the query that holds it. */
public interface RowListener extends RecordCallback {
    void onRow(DriverQuery query) throws HttpException;

    @Override
    default void onRecord(JsonSerializer json) throws HttpException {
        onRow((DriverQuery) json);
    }
}
