package FenvoZa;

import java.util.ArrayList;

/** Rows read in one fetch. */
public class RowBatch extends ArrayList<Object[]> {
}
