/*
 * Aggregates [key, value] pairs into a map from group key to a list of values, stored as the last
 * value of each aggregate row. prepareRow appends an empty MapValue when the row has no column at
 * cIndex yet. accumulate then files each pair's value under GroupKeys.of its key, creating a
 * ListValueGroup the first time a key appears. For example, pairs [a,1], [b,2], [a,3] leave a map
 * of a to [1,3] and b to [2].
 */
package FenvoZa;

class RowGroupingSource extends AggregateSource
{
    public RowGroupingSource(RowProvider source, SortColumn groupColumn)
    {
        super(source, groupColumn);
    }

    @Override
    protected AggregateRowSource createSource(GroupInput source, QueryContext context) throws Exception
    {
        return new GroupingRowSource(this, source.getFieldDef(-1, 1), context);
    }

    class GroupingRowSource extends AggregateRowSource
    {
        public GroupingRowSource(RowGroupingSource parent, FieldDef fields, QueryContext context)
        {
            super(parent, fields, context);
        }

        @Override
        protected AggregateRow prepareRow(Row row, int cIndex, boolean isGrouped)
        {
            AggregateRow r = super.prepareRow(row, cIndex, isGrouped);

            if(row.size() <= cIndex)
                // a [key, value] placeholder
                r.add(new MapValue(getContext()));

            return r;
        }

        @Override
        protected DataValue accumulate(AggregateRow lastRow, DataValue value) throws Exception
        {
            // takes a single argument - key + value array
            ArrayValue pair = (ArrayValue) value;

            DataValue keyValue = pair.get(0);

            DataValue itemValue = pair.get(1);

            GroupKey key = GroupKeys.of(keyValue);

            MapValue map = (MapValue) lastRow.lastValue();

            ValueGroup group = map.get(key);

            if(group == null)
            {
                group = new ListValueGroup(0, true, key);

                map.put(key, group);
            }

            group.add(itemValue);

            return lastRow;
        }
    }
}
