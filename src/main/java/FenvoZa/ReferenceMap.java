package FenvoZa;

import java.util.LinkedHashMap;

/** Each column of a table that the criteria compare, with what it is compared with. */
public class ReferenceMap extends LinkedHashMap<FieldRef, ReferenceList> {
}
