/*
 * Grouping node that, for each processed value, marks its slot as null, as a group, or as tracked
 * when its field needs tracking, with any of the three marks possible in one call. Aggregate slots
 * are reused from the row when present, otherwise created as in-memory or stored according to the
 * constructor flag. initSlot starts a stored slot with the group field's two arguments and the
 * query context.
 */
package FenvoZa;

public class ProcessingNode extends GroupingNodeBase {

	private boolean useInMemory;
	public ProcessingNode(NodeInput input,
			FieldDef field,
			QueryContext context,
			boolean inMemoryGroup)
	{
		super(input, field, context);
		useInMemory = inMemoryGroup;
	}
	
	@Override
	public int getPriority() {
		return -5;
	}

	@Override
	public void process(String slot, SortColumn first,
			SortColumn next, SortColumn value,
			boolean group) throws Exception
	{
		if (value == null)
			markNull(slot);
		
		if (group)
			markGroup(slot);
		
		if (getField().needsTracking())
			markTracked(slot);
	}
	
	@Override
	protected AggregateSlot createSlot(Row row, int index, boolean group)
	{
		// An index at or past the row's size means no slot exists yet, so a fresh one is made;
		// otherwise the row's item is reused.
		if (row.size() <= index)
        {
            return useInMemory ? new InMemorySlot() : new StoredSlot();
        }
        return (AggregateSlot)row.getItem(index);
	}
	
	@Override
	protected NodeValue initSlot(AggregateSlot slot, NodeValue input)
			throws Exception {
		GroupField groupField = (GroupField)getField();
		StoredSlot value = (StoredSlot)slot;
		value.init(groupField.getFirstArgument(), groupField.getSecondArgument(), getContext());
		return slot;
	}

}
