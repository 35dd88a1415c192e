package FenvoZa;

public class ProcessingNode extends GroupingNodeBase {

	private boolean useInMemory;
	public ProcessingNode(NodeInput a_input,
			FieldDef a_dataType,
			QueryContext a_context,
			boolean inMemoryGroup)
	{
		super(a_input, a_dataType, a_context);
		useInMemory = inMemoryGroup;
	}
	
	@Override
	public int getPriority() {
		return -5;
	}

	@Override
	public void process(String a_sidx, SortColumn a_fv,
			SortColumn a_nv, SortColumn a_sv,
			boolean a_group) throws Exception
	{
		if (a_sv == null)
			markNull(a_sidx);
		
		if (a_group)
			markGroup(a_sidx);
		
		if (getField().needsTracking())
			markTracked(a_sidx);
	}
	
	@Override
	protected AggregateSlot createSlot(Row a_row, int a_sidx, boolean a_group)
	{
		if (a_row.size() <= a_sidx)
        {
            return useInMemory ? new InMemorySlot() : new StoredSlot();
        }
        return (AggregateSlot)a_row.getItem(a_sidx);
	}
	
	@Override
	protected NodeValue initSlot(AggregateSlot a_slot, NodeValue a_input)
			throws Exception {
		GroupField groupField = (GroupField)getField();
		StoredSlot value = (StoredSlot)a_slot;
		value.init(groupField.getFirstArgument(), groupField.getSecondArgument(), getContext());
		return a_slot;
	}

}
