package FenvoZa;

import java.util.ArrayList;

/** The comparisons of a column within one AND part of the criteria. */
public class ReferenceGroup extends ArrayList<ReferencePair> {
}
