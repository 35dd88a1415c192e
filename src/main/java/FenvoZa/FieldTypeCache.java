package FenvoZa;

import java.util.HashMap;

/** The columns of a table by lower-case name, filled as defaults are collected. */
public class FieldTypeCache extends HashMap<String, FieldDef> {
}
