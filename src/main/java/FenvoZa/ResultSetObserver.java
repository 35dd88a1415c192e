package FenvoZa;

/** Gets the rows of an ObservableResultSet and the name of its table. */
public interface ResultSetObserver {
    void onRow(Object[] values);

    void setTableName(String name) throws Exception;
}
