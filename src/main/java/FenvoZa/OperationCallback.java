package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** Collects the output rows of a nested operation. */
public class OperationCallback {
    protected final List<PropertyBag> rows = new ArrayList<PropertyBag>();

    public void onRow(PropertyBag row) {
        rows.add(row);
    }

    public List<PropertyBag> getRows() {
        return rows;
    }
}
