package FenvoZa;

/**
 * A code table: the primary and secondary arrays of Tables.
 */
class CodeTable extends Tables
{
}
