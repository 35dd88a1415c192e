package FenvoZa;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Reads the schema files (the table definitions of TableCatalog) and writes the tables a loader lists. */
public class SchemaFiles {
    /** The definition of a schema file ("Activities.rsd"); an error if there is none. */
    public static TableDef loadTable(String file, ConnectorContext connection) throws HttpException {
        for (TableDef t : TableCatalog.all()) {
            if (PlatformUtils.equalsIgnoreCase(TableCatalog.fileName(t), file)
                    || PlatformUtils.equalsIgnoreCase(t.getName() + ".rsd", file)) {
                return t;
            }
        }
        throw Messages.formatError("The schema file {0} does not exist.", file);
    }

    /** The short names of the column properties in columns.txt. */
    private static final Map<String, String> PROPERTIES = Map.of("f", "other:filterName",
            "o", "other:supportedOperators", "j", "other:jsonFilterName", "ge", "other:filterNameGTE",
            "le", "other:filterNameLTE");

    /** The lines of columns.txt by table: its columns, after the path of its records when it has one. */
    private static Map<String, List<String>> lines;

    private static synchronized List<String> lines(String table) throws HttpException {
        if (lines == null) {
            String text;
            try (InputStream in = SchemaFiles.class.getResourceAsStream("columns.txt")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw ExceptionUtils.wrap(e);
            }
            lines = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            List<String> current = null;
            for (String line : text.split("\r?\n")) {
                if (line.startsWith("[")) {
                    lines.put(line.substring(1, line.indexOf(']')), current = new ArrayList<String>());
                    if (!line.endsWith("]")) current.add(line.substring(line.indexOf(']') + 1).trim());
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    current.add(line);
                }
            }
        }
        return lines.getOrDefault(table, new ArrayList<String>());
    }

    /**
     * The static columns of a schema file (columns.txt): name, type, API field (internal name, or the JSON path of the
     * value), key, read-only, input-only, and the properties the request is built from (filter names, operators).
     */
    public static List<FieldInfo.FieldInfoBuilder> loadColumns(String table, String file, ConnectorContext connection)
            throws HttpException {
        TableDef def = loadTable(file, connection);
        List<FieldInfo.FieldInfoBuilder> out = new ArrayList<FieldInfo.FieldInfoBuilder>();
        String root = null;
        for (String line : lines(def.getName())) {
            if (line.startsWith("/")) {
                root = line;
                continue;
            }
            String[] t = line.split(" "), spec = t[0].split("=", 2), name = spec[0].split(":");
            String internal = Character.toLowerCase(name[0].charAt(0)) + name[0].substring(1);
            String field = spec.length > 1 ? spec[1] : internal;
            FieldInfo.FieldInfoBuilder f = new FieldInfo.FieldInfoBuilder();
            f.setName(name[0]);
            f.setType(name.length > 1 ? name[1] : "string");
            f.setInternalName(field.contains("/") ? internal : field);
            if (root != null || field.contains("/")) f.setProperty("other:xPath", (root == null ? "" : root) + field);
            f.setTable(PlatformUtils.coalesce(table, def.getName()));
            for (int i = 1; i < t.length; i++) {
                int eq = t[i].indexOf('=');
                if (eq > 0) {
                    String key = t[i].substring(0, eq);
                    f.setProperty(PROPERTIES.getOrDefault(key, key), t[i].substring(eq + 1));
                } else {
                    f.setKey(t[i].contains("k"));
                    f.setReadOnly(t[i].contains("r"));
                    if (t[i].contains("p")) f.setProperty("other:IsPseudoColumn", "true");
                }
            }
            out.add(f);
        }
        return out;
    }

    public static void writeTable(TableInfo table, DriverQuery query) {
        new SchemaDef(null, query.getSession()).addTable(table);
    }
}
