package FenvoZa;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * SELECT with UseBulkAPI=true: BulkExportCommand's pages. The first page cuts the date range into interval tokens and
 * starts up to MaxThreads of them ("tokenlist"); each is read page by page (each interval an export job) until no next
 * token is left, the last page of one interval handing on to the intervals not started yet.
 */
public class BulkQuery
{
    public static List<PropertyBag> read(MarketoContext connection, SqlStatement query, ColumnCollection columns)
            throws HttpException
    {
        StateStore state = new StateStore();
        List<PropertyBag> rows = new ArrayList<PropertyBag>();
        LinkedList<String> chains = new LinkedList<String>();
        // The null token starts the first chain, the one whose first page cuts the range and
        // starts intervals.
        chains.add(null);
        while (!chains.isEmpty())
        {
            String token = chains.removeFirst();
            do
            {
                QueryJob job = new QueryJob(connection, query, columns, token);
                // All jobs share one state, so the first page can leave its token list there for
                // this loop.
                job.setState(state);
                new BulkExportCommand(job).runQuery();
                rows.addAll(job.getSession().getRows());
                token = job.getTrace().getNextToken();
            }
            while (token != null);
            // Removing the list queues each list once; its intervals run only after the current
            // chain has no next token.
            TokenList started = (TokenList) state.remove("tokenlist");
            if (started != null)
                chains.addAll(started);
        }
        return rows;
    }
}
