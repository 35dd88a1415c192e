package FenvoZa;

import java.util.ArrayList;

/** The unique keys of a select, each a list of column names. */
public class KeyList extends ArrayList<java.util.List<String>> {
}
