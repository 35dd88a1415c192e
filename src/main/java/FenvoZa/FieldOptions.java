package FenvoZa;

import java.util.Hashtable;

/** The option members of FieldInfo.Builder that the column filter calls; options are the builder's attributes. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FieldOptions {
    public Hashtable options = new Hashtable();

    public FieldOptions addOption(String key, String value) {
        options.put(key, value);
        return this;
    }

    /** Marks the column as one of a view. */
    public void setView(boolean view) {
        options.put("isview", String.valueOf(view));
    }
}
