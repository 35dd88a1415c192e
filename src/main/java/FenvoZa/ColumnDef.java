/*
 * Holds one table column's metadata in public final fields, set once by the constructor, and
 * serves it through the FieldDef and SortableItem getters. Extra properties are read from an
 * optional map.
 */
package FenvoZa;

import java.sql.JDBCType;
import java.util.Map;

/** A column of a table with the metadata DatabaseMetaData reports (and the metadata cache stores). */
public class ColumnDef implements FieldDef, SortableItem {
    public final int ordinal, dataType, binaryDataType, size, precision, scale;
    public final String catalog, schema, table, name, description, reference;
    public final boolean dbGenerated, ownedByDb, hidden, nullable, readOnly, key, autoIncrement;
    /**
     * May be null; getProperty then answers null for every name.
     */
    public final Map<?, ?> extra;

    public ColumnDef(int ordinal, String catalog, String schema, String table, String name, int dataType,
            int binaryDataType, int size, int precision, int scale, boolean dbGenerated, boolean ownedByDb,
            boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement, String description,
            String reference, Map<?, ?> extra) {
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.name = name;
        this.dataType = dataType;
        this.binaryDataType = binaryDataType;
        this.size = size;
        this.precision = precision;
        this.scale = scale;
        this.dbGenerated = dbGenerated;
        this.ownedByDb = ownedByDb;
        this.hidden = hidden;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.key = key;
        this.autoIncrement = autoIncrement;
        this.description = description;
        this.reference = reference;
        this.extra = extra;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public int getScale() {
        return scale;
    }

    /**
     * The sort key is the plain column name, so items sort by name.
     */
    @Override
    public String getSortKey() {
        return name;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    /**
     * JDBCType.valueOf throws IllegalArgumentException for a code it does not know, and such a
     * column is reported as VARCHAR. For example, 4 gives "INTEGER", and an unknown code gives
     * "VARCHAR".
     */
    public String getTypeName() {
        try {
            return JDBCType.valueOf(dataType).getName();
        } catch (IllegalArgumentException e) {
            return "VARCHAR";
        }
    }

    @Override
    public boolean isKey() {
        return key;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Every ColumnDef answers the same fixed direction, 2.
     */
    @Override
    public int getDirection() {
        return 2;
    }

    /**
     * The name is looked up exactly as given, with no case folding. A non-string value is turned
     * into text, so an Integer 5 comes back as "5". A missing name, or a null map, gives null.
     */
    @Override
    public String getProperty(String name) {
        Object v = extra == null ? null : extra.get(name);
        return v == null ? null : v.toString();
    }
}
