package FenvoZa;

/** The definition of the table a paged reader reads (TableDef). */
public interface FilterSpec extends ObjectDescriptor, FilterNode {
}
