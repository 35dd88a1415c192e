package FenvoZa;

import java.util.ArrayList;

/** The select items of a query built in code. */
public class SelectList extends ArrayList<SqlNode> {
}
