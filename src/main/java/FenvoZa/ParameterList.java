package FenvoZa;

import java.util.ArrayList;

/** The declared parameters or result columns of a procedure. */
public class ParameterList extends ArrayList<ColumnInfo> {
    public ParameterList() {
    }

    public ParameterList(int capacity) {
        super(capacity);
    }

    public int getCount() {
        return size();
    }
}
