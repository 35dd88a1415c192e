/*
 * Produces an OperationHandler for a connection, column schema and request.
 */
package FenvoZa;

public interface QueryBuilderFactory
{
	OperationHandler execute(ConnectionContext ctx, ColumnSchema colSet, OperationRequest req) throws HttpException;
}
