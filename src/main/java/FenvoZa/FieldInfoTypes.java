/*
 * Gives a FieldInfo its column name through getColumnName and supplies a builder whose setters
 * fill FieldInfo.Builder fields or a property table. The property table normalizes every key with
 * PlatformUtils.lower on get, put and remove. The constructor installs that one table as both
 * attributes and options, so a key set through setProperty is found in either place, whatever case
 * it is looked up in.
 */
package FenvoZa;

import java.util.Hashtable;

/** Holds the column builder that the metadata loaders call FieldInfo.FieldInfoBuilder. */
public interface FieldInfoTypes {
    /** The column name (FieldInfo.getName). */
    default String getColumnName() {
        // Works only when the implementing object is a FieldInfo; otherwise the cast throws
        // ClassCastException.
        return ((FieldInfo) this).getName();
    }
    /** A FieldInfo.Builder with the setters of the loaders; properties (keys in any case) are its attributes. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    class FieldInfoBuilder extends FieldInfo.Builder {
        public final Hashtable properties = new Hashtable() {
            @Override
            public synchronized Object get(Object key) {
                // String.valueOf turns a null key into the text "null", where a plain Hashtable
                // would throw; get("TableName") and get("tablename") reach the same entry.
                return super.get(PlatformUtils.lower(String.valueOf(key)));
            }

            @Override
            public synchronized Object put(Object key, Object value) {
                return super.put(PlatformUtils.lower(String.valueOf(key)), value);
            }

            @Override
            public synchronized Object remove(Object key) {
                return super.remove(PlatformUtils.lower(String.valueOf(key)));
            }
        };

        public FieldInfoBuilder() {
            attributes = properties;
            options = properties;
        }

        public FieldInfoBuilder setProperty(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public void setTable(String table) {
            // Kept as the property TableName, not as a builder field.
            setProperty("TableName", table);
        }

        public void setTableName(String table) {
            setTable(table);
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setColumnName(String name) {
            this.name = name;
        }

        public void setInternalName(String internalName) {
            this.internalName = internalName;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setDataType(String type) {
            this.type = type;
        }

        public void setKey(boolean key) {
            // Kept as the text "true" or "false" under IsKey.
            setProperty("IsKey", String.valueOf(key));
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }
    }
}
