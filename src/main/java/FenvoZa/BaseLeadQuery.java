/*
 * Base for queries that read one table through a job and write each result row into the job's
 * session. The constructor gathers the session, configuration and data context from the job,
 * builds a filter and table metadata for the statement's table, settles the page size, then
 * creates and initializes the reader. Subclasses implement runQuery and call updateRecords once
 * per row; that call opens a new row, fills defaults, adds an item link when one applies, and
 * commits the row.
 */
package FenvoZa;

import java.util.Hashtable;

public abstract class BaseLeadQuery {

    protected final QueryJob context;
    protected final Session session;
    protected final Configuration config;
    protected final ConnectionSettings settings;
    protected final boolean isOnline;
    protected final DataContext dbContext;
    protected final SqlStatement metadata;
    protected final FilterSpec filter;
    protected final TableMetadata tableMeta;
    protected final TraceLog trace;
    protected final int pageSize;
    protected final QueryFilterBuilder reader;
    private final LeadUrlBuilder urlBuilder;
    /**
     * Starts null and is replaced by whatever ColumnSet.fillDefaults returns, so the mapping
     * produced for one row is handed back to the same call for the next row.
     */
    private Hashtable<String, String> columnMap;

    /**
     * Fields are assigned in dependency order: createReader reads metadata, filter, tableMeta,
     * config and pageSize, so all of them must be set before it runs. A subclass override of
     * createReader or getSourceName runs inside this constructor, before the subclass's own fields
     * are assigned.
     */
    protected BaseLeadQuery(int pageSizeHint, QueryJob context) throws HttpException {
        this.context = context;
        this.session = context.getSession();
        this.isOnline = MetadataUtil.isOnline(this.session);
        this.config = context.getConfig();
        this.settings = this.config;
        this.dbContext = context.getDataContext();
        this.metadata = this.dbContext.getTableInfo();
        String objectName = this.dbContext.getTableInfo().getTableName();
        this.filter = MetadataUtil.createFilter(this.config, objectName, true);
        this.tableMeta = MetadataUtil.getTableMetadata((ConfigSource) this.config, objectName);
        // Example: with PageSize 2000, a hint of 500 gives 500, a hint of 5000 gives 2000, and a
        // hint of 0 or less also gives 2000.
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

            this.trace = context.getTrace();
            this.reader = this.createReader();
            // The reader is initialized here once, so subclasses receive it ready to use.
            this.reader.initialize();
            this.urlBuilder = new LeadUrlBuilder(this.config, objectName, this.dbContext.getStatement().getColumns());
        }
    }

    public QueryFilterBuilder createReader() throws HttpException {
        String sourceName = this.getSourceName();
        return new QueryFilterBuilder(this.metadata, this.filter, this.tableMeta, this.config, false, sourceName, this.pageSize);
    }

    public abstract void runQuery() throws HttpException;

    protected void updateRecords() throws HttpException {
        PropertyBag rsFactory = this.session.newRow();
        this.columnMap = ColumnSet.fillDefaults(rsFactory, this.columnMap, this.tableMeta.getFields(), null);
        // Runs after fillDefaults, so the link is written on top of whatever defaults were placed
        // in the row.
        this.urlBuilder.applyUrl(rsFactory);
        this.session.commitRow();
    }

    protected String getSourceName() throws HttpException {
        return this.context.getSourceName();
    }

    static class LeadUrlBuilder {

        private final String itemUrlTemplate;

        public LeadUrlBuilder(Configuration config, String objectName, ItemList<ColumnInfo> columns)
                throws HttpException {
            this.itemUrlTemplate = buildUrl(config, objectName, columns);
        }

        /**
         * A template is built only when the object is Leads (case-insensitive), a selected column
         * is named ItemURL, and the data-center domain is non-empty. In every other case it
         * returns null.
         */
        private String buildUrl(Configuration config, String objectName, ItemList<ColumnInfo> columns)
                throws HttpException {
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

        /**
         * Does nothing when no template was built. Otherwise {0} is filled with the row's Id, so
         * Id must already be set in the row.
         */
        public void applyUrl(PropertyBag row) throws HttpException {
            if (this.itemUrlTemplate != null) {
                row.setValue("ItemURL", StringUtil.format(this.itemUrlTemplate, row.getValue("Id")));
            }
        }
    }
}
