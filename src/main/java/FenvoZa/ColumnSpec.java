/*
 * Declares getters for a column's type and field, and setters for its name, type, field and
 * values.
 */
package FenvoZa;

import java.util.List;

public interface ColumnSpec
{

	ConfigReader.ColumnType getType ();

	FieldDef getField ();

	void setName(String name);

	void setType(ConfigReader.ColumnType type);

	void setField(FieldDef field);

	void setValues(List<String> values);

}
