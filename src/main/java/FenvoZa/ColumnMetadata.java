package FenvoZa;

/** A column with its "other:" attributes, as the filter and request builders read them. */
public interface ColumnMetadata extends ColumnMeta {
}
