/*
 * Declares tabular results: column definitions, row count, indexed rows, per-column values and
 * forward stepping.
 */
package FenvoZa;

public interface ResultCursor
{
    RowSource getRow(int index) throws HttpException;
    boolean next() throws HttpException;
    void close() throws HttpException;

    int getRowCount();

    FieldDef[] getColumns();

    Object getValue(int column) throws Exception;
}
