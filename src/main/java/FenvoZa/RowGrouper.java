/*
 * Collects rows that share the first sort column's value in a GroupMap keyed by the second
 * column's value, and emits them in the map's value order. Grouping is on only when init finds a
 * primary sort column at position 0 and a secondary one at position 1; otherwise groupRows returns
 * its input as is. previousKey and the map persist between calls, so a run can span batches. A run
 * is emitted only when a different key arrives or the last batch is flagged.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

class RowGrouper
{

    private SortColumn firstOrder;

    private SortColumn secondOrder;

    private EvalContext context;

    private GroupKey previousKey;

    private GroupMap<GroupKey, Row> groupedRows;

    public void init(List<SortColumn> list, EvalContext queryContext) throws Exception
    {
        // A null or single-column list leaves firstOrder null, which turns grouping off.
        if(list != null)
        {
            SortColumn column0;
            if(list.size() > 1)
            {
                column0 = list.get(0);
                SortColumn column1 = list.get(1);
                if(column0.isPrimarySort())
                    if(column1.isSecondarySort())
                    {
                        firstOrder = column0;
                        secondOrder = column1;
                    }
            }
        }
        context = queryContext;
        if(firstOrder != null)
        {
            Logs.forContext(queryContext.getSession()).log(LogMessage.of((new StringBuilder()).append("ORDER BY will be completed with partial list : ").append(JsonMapper.getInstance().toJson(((SortedField)secondOrder).getField())).toString()), LogCategory.COMMENTS);
            secondOrder.bind(queryContext);
            firstOrder.bind(queryContext);
            groupedRows = new GroupMap<>(queryContext);
        }
    }

    private void drainGroup(List<Row> list)
    {
        for(Row row : groupedRows.values())
            list.add(row);
        groupedRows.clear();
    }

    public List<Row> groupRows(List<Row> list, boolean isLast) throws Exception
    {
        if(firstOrder == null)
            return list;
        ArrayList<Row> result = new ArrayList<>();
        for(Row row : list)
        {
            GroupKey key = (GroupKey)firstOrder.evaluate(row);
            // A new group starts: emit the rows collected for the previous one.
            if(previousKey != null && previousKey.compareTo(key, context) != 0)
                drainGroup(result);
            previousKey = key;
            GroupKey sortKey = (GroupKey)secondOrder.evaluate(row);
            groupedRows.put(sortKey, row);
        }

        // Example: first-column keys A, A, B with isLast false emit the two A rows and keep B for
        // the next call.
        if(isLast)
            drainGroup(result);
        return result;
    }
}
