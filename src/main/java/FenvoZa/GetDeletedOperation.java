/*
 * Checks that the target table allows GETDELETED, reads the WHERE bounds into since and until,
 * then pages through the deleted-leads endpoint and emits one row for each deletion that passes
 * the until check. The first paging token is derived from since, and each later one comes from the
 * previous response. The loop stops when moreResult is not true or no token comes back. Because
 * since only seeds the first token, the upper bound is the only one this code checks row by row.
 */
package FenvoZa;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GETDELETED FROM Leads [WHERE date >(=) since [AND date <(=) until]]: the leads deleted in that range (since defaults
 * to 2005-01-01), read from activities/deletedleads.json page by page with the paging token; one row each, Id (the
 * lead) and DeletedDate.
 */
public class GetDeletedOperation implements OperationHandler {
    private final SqlStatement statement;
    /**
     * Lower bound used when the WHERE clause has no > or >= comparison; readRange overwrites it.
     */
    private DateTimeValue since = DateTimeValue.fromUnixMillis(1104537600000L, true);
    /**
     * Null means no upper bound, so every returned row is emitted.
     */
    private DateTimeValue until;

    public GetDeletedOperation(OperationRequest request) {
        this.statement = request.getStatement();
    }

    @Override
    public void run(MarketoContext connection, HandlerCallback callback, ProcedureRequest request)
            throws HttpException {
        ObjectDescriptor table = ConfigReader.getTable(connection, statement.getTableName(), true);
        // Only Leads whose supportGetDeleted property is true passes; a missing property counts as
        // false, and the error is thrown before any request is sent.
        if (!Settings.isEqual(table.getName(), "Leads")
                || !PlatformUtils.toBoolean(table.getProperty("other:supportGetDeleted"), false)) {
            throw Messages.formatError("GETDELETED is not supported for the table {0}.", table.getName());
        }
        // Must run before the token is fetched, because the first token depends on since.
        readRange(statement.getCriteria());
        String token = MarketoHelpers.getNextPageToken(since, connection);
        for (boolean more = true; more; ) {
            String url = MarketoHelpers.getRestClient(connection)
                    .appendPath(new String[] { "rest", "v1", "activities", "deletedleads.json" })
                    .addParameter("nextPageToken", token).toString();
            // A one-element array lets the response lambda hand the parsed JSON back to this loop.
            Object[] answer = new Object[1];
            RequestRunner.run(connection, () -> MarketoRequests.createRequest(url, connection,
                    body -> answer[0] = JsonPathReader.read(new String(body, StandardCharsets.UTF_8))).send("GET"));
            Object result = JsonPathReader.find(answer[0], "/json/result");
            // A missing or non-list result gives no rows for this page, but paging still goes on.
            for (Object deleted : result instanceof List ? (List<?>) result : List.of()) {
                String date = JsonPathReader.text(((Map<?, ?>) deleted).get("activityDate"));
                // Rows without a date are kept, and the check is inclusive, so < and <= in the
                // WHERE clause behave the same.
                if (until == null || date == null || DateTimeValue.parse(date).getMillis() <= until.getMillis()) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    row.put("Id", JsonPathReader.text(((Map<?, ?>) deleted).get("leadId")));
                    row.put("DeletedDate", date);
                    request.getSession().emit(row);
                }
            }
            token = JsonPathReader.text(JsonPathReader.find(answer[0], "/json/nextPageToken"));
            // A true moreResult with no token also ends the loop, so a request is never sent with
            // a null token after the first page.
            more = PlatformUtils.toBoolean(JsonPathReader.text(JsonPathReader.find(answer[0], "/json/moreResult")),
                    false) && token != null;
        }
    }

    /** The bounds of the date range: comparisons of a column with a literal, joined by AND. */
    private void readRange(SqlNode criteria) {
        // Both sides are walked recursively, so when a bound appears twice the rightmost
        // comparison wins.
        if (criteria instanceof LogicalExpression) {
            readRange(((LogicalExpression) criteria).getLeft());
            readRange(((LogicalExpression) criteria).getRight());
        } else if (criteria instanceof OperatorExpression
                && ((OperatorExpression) criteria).getRightOperand() instanceof LiteralExpression) {
            OperatorExpression op = (OperatorExpression) criteria;
            // Only the operator and the literal are read; the left operand is never looked at.
            DateTimeValue value = DateTimeValue.parse(
                    String.valueOf(((LiteralExpression) op.getRightOperand()).getValue()));
            // > and >= both set since, < and <= both set until, and any other operator leaves the
            // bounds unchanged.
            if (op.getOperator() == ComparisonOperator.BIGGER || op.getOperator() == ComparisonOperator.BIGGER_EQUAL) {
                since = value;
            } else if (op.getOperator() == ComparisonOperator.SMALLER
                    || op.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
                until = value;
            }
        }
    }
}
