package FenvoZa;

import java.util.ArrayList;

/** The declared parameters or result columns of a procedure. */
public class ParameterList extends ArrayList<ColumnInfo> {
    public int getCount() {
        return size();
    }
}
