/*
 * Creates a cursor over CursorRow values for a query plan and table within a server context.
 */
package FenvoZa;

public interface CursorFactory {

    Cursor<CursorRow> createCursor(ServerContext ctx, QueryPlan p, TableInfo t) throws Exception;
}
