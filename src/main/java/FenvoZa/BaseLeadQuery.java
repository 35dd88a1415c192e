package FenvoZa;

import java.util.Hashtable;

public abstract class BaseLeadQuery {

    protected final QueryContext context;
    protected final Session session;
    protected final Configuration config;
    protected final ConnectionSettings settings;
    protected final boolean isOnline;
    protected final DataContext dbContext;
    protected final TableInfo metadata;
    protected final FilterSpec filter;
    protected final TableMetadata tableMeta;
    protected final TraceLog trace;
    protected final int pageSize;
    protected final QueryFilterBuilder reader;
    private final LeadUrlBuilder urlBuilder;
    private Hashtable<String, String> columnMap;

    protected BaseLeadQuery(int pageSizeHint, QueryContext udfContext) throws QueryException {
        this.context = udfContext;
        this.session = udfContext.getSession();
        this.isOnline = MetadataUtil.isOnline(this.session);
        this.config = udfContext.getConfig();
        this.settings = this.config.getSettings();
        this.dbContext = udfContext.getDataContext();
        this.metadata = this.dbContext.getTableInfo();
        String objectName = this.dbContext.getTableInfo().getObjectName();
        this.filter = MetadataUtil.createFilter(this.config, objectName, true);
        this.tableMeta = MetadataUtil.getTableMetadata((ConfigSource) this.config, objectName);
        int pageSizeValue = this.config.getInt("PageSize", 2000);
        if (pageSizeValue < 1) {
            throw Messages.configurationError("PageSize cannot be smaller than 1!");
        } else {
            // the hint is used only when it is positive and within the configured page size
            if (pageSizeHint >= 1 && pageSizeValue >= pageSizeHint) {
                this.pageSize = pageSizeHint;
            } else {
                this.pageSize = pageSizeValue;
            }

            this.trace = udfContext.getTrace();
            this.reader = this.createReader();
            this.reader.initialize();
            this.urlBuilder = new LeadUrlBuilder(this.config, objectName, this.dbContext.getStatement().getColumns());
        }
    }

    public QueryFilterBuilder createReader() throws QueryException {
        String sourceName = this.getSourceName();
        return new QueryFilterBuilder(this.metadata, this.filter, this.tableMeta, this.config, false, sourceName, this.pageSize);
    }

    public abstract void runQuery() throws QueryException;

    protected void updateRecords() throws QueryException {
        Row rsFactory = this.session.newRow();
        this.columnMap = ColumnSet.fillDefaults(rsFactory, this.columnMap, this.tableMeta, this.metadata);
        this.urlBuilder.applyUrl(rsFactory);
        this.session.commitRow();
    }

    protected String getSourceName() throws QueryException {
        return this.context.getSourceName();
    }

    static class LeadUrlBuilder {

        private final String itemUrlTemplate;

        public LeadUrlBuilder(Configuration config, String objectName, ItemList<ColumnInfo> columns) throws QueryException {
            this.itemUrlTemplate = buildUrl(config, objectName, columns);
        }

        private String buildUrl(Configuration config, String objectName, ItemList<ColumnInfo> columns) throws QueryException {
            if (StringUtil.equalsIgnoreCase(objectName, "Leads")) {
                for (ColumnInfo col : columns) {
                    if (StringUtil.equalsIgnoreCase(col.getName(), "ItemURL")) {
                        String serverUrl = ColumnSet.getDatacenterDomain(config);
                        if (!StringUtil.isNullOrEmpty(serverUrl)) {
                            return "https://" + serverUrl + "/leadDatabase/loadLeadDetail?leadId={0}";
                        }
                    }
                }
            }

            return null;
        }

        public void applyUrl(Row row) throws QueryException {
            if (this.itemUrlTemplate != null) {
                row.setValue("ItemURL", StringUtil.format(this.itemUrlTemplate, row.getValue("Id")));
            }
        }
    }
}
