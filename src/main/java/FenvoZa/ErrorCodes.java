package FenvoZa;

/** ExceptionUtils under the name BulkImportTask calls (getCode). */
public class ErrorCodes extends ExceptionUtils
{
}
