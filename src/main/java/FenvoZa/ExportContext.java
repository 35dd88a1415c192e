package FenvoZa;

/** The connection as the column filter sees it: settings by name and the log. */
public interface ExportContext {
    String getSetting(String name);

    ExportLogger getLogger();
}
