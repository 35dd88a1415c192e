package FenvoZa;

/** A result that pushes each row it reads (next) to its observer. */
public interface ObservableResultSet {
    Object getContext();

    void setObserver(ResultSetObserver observer);

    boolean next() throws Exception;

    FieldDef[] getColumns();
}
