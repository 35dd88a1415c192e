package FenvoZa;

/** The request of a write operation, under the name InsertOperation takes it. */
public interface TableDescription extends RequestContext {
}
