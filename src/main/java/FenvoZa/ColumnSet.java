package FenvoZa;

/** MarketoHelpers under the name several files call. */
public class ColumnSet extends MarketoHelpers {
}
