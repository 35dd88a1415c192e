package FenvoZa;

/** The callback of the column filter (the session). */
public interface ExportOptions {
}
