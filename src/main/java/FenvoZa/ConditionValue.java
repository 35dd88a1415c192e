/*
 * Carries one side of a comparison to a filter builder: CriteriaVisitor.visit fills only the
 * column for the left side, and readValue fills the text fields and kind for the right side.
 */
package FenvoZa;

import java.util.List;

/** One side of a WHERE comparison: the column, or the value(s) as text with their kind. */
public class ConditionValue {
    public String rawValue;
    /**
     * STRING by default, so a value whose kind is never set is treated as text.
     */
    private ConfigReader.ValueType type = ConfigReader.ValueType.STRING;
    /**
     * For a list, readValue puts the first item here, or null when the list is empty, and the
     * whole list in values.
     */
    String value;
    List<String> values;
    ColumnInfo column;

    public ConfigReader.ValueType getType() {
        return type;
    }

    public void setType(ConfigReader.ValueType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public ColumnInfo getColumn() {
        return column;
    }

    public void setColumn(ColumnInfo column) {
        this.column = column;
    }
}
