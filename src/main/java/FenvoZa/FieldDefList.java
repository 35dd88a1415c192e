package FenvoZa;

import java.util.ArrayList;

/** The columns of a table. */
public class FieldDefList extends ArrayList<FieldDef> {
    /** A column by name (any case); null if none. */
    public FieldDef findColumn(String name) {
        for (FieldDef f : this) {
            if (f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }
}
