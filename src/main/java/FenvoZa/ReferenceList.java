package FenvoZa;

import java.util.ArrayList;

/** The comparison groups of one column. */
public class ReferenceList extends ArrayList<ReferenceGroup> {
}
