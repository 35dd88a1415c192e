package FenvoZa;

import java.util.List;

/** OperationCallback under the names StoredProcedure calls. */
public class bff extends OperationCallback {
    /** The number of rows. */
    public int b() {
        return rows.size();
    }

    public List a() {
        return rows;
    }
}
