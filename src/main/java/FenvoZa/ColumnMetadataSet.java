package FenvoZa;

/**
 * Adapts an observable result set for column metadata. The columns stay null until setTableName
 * runs, because each column is rebuilt with the table name.
 */
class ColumnMetadataSet extends BaseResultSet implements ResultSetObserver
{
    private String name;
    private FieldDef[] columns;

    ColumnMetadataSet(ObservableResultSet request)
    {
        super(request, request.getContext(), true);
        // Registers itself so that rows arrive through onRow and the table name arrives through
        // setTableName.
        request.setObserver(this);
    }

    private void initColumns() throws Exception
    {
        FieldDef[] fieldDef = getSource().getColumns();
        columns = new FieldDef[fieldDef.length];
        for (int i = 0; i < fieldDef.length; i++)
        {
            FieldDef column = fieldDef[i];
            columns[i] = TableFieldDef.create(column.getName(), column.getType(), name, column.getSize(),
                    column.getScale(), column);
        }
    }

    @Override
    public FieldDef[] getColumns()
    {
        return columns;
    }

    @Override
    public boolean next() throws Exception
    {
        return getSource().next();
    }

    @Override
    public void onRow(Object[] values)
    {
        addRow(values);
    }

    @Override
    public void setTableName(String name) throws Exception
    {
        this.name = name;
        initColumns();
    }
}
