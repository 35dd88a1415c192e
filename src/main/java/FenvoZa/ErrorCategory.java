/*
 * The categories an error can be filed under; ErrorDetails.Builder starts at HTTP.
 */
package FenvoZa;

public enum ErrorCategory {
   OAUTH, HTTP, METADATA, SQL, CORE, STMT
}
