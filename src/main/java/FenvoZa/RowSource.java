package FenvoZa;

public interface RowSource {
    public Object getValue(int row, int col) throws rse;

    public int getRowCount();

    public void rewind() throws rse;
}
