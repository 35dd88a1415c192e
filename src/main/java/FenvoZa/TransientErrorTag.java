package FenvoZa;

/** Marks a DriverException as transient (SqlExceptions.wrap): a retry may succeed. */
class TransientErrorTag {
}
