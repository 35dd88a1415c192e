/*
 * System-table query whose single row describes utf8, with collation utf8_general_ci and at most 3
 * bytes per character.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.CHARACTER_SETS: the one character set of the driver's text. */
public class CharacterSetsQuery extends SystemTableQuery {
    public CharacterSetsQuery(ColumnDef[] columns) {
        super(columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) {
        rows.add(row("CHARACTER_SET_NAME", "utf8", "DEFAULT_COLLATE_NAME", "utf8_general_ci",
                "DESCRIPTION", "UTF-8 Unicode", "MAXLEN", 3));
    }
}
