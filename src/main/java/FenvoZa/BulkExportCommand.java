/*
 * Runs a lead or activity query as a series of bulk export jobs, one per date interval. On the
 * first call, runQuery splits the requested createdAt or updatedAt range into 31-day intervals. It
 * stores their continuation tokens in the shared job state and hands out a first batch as a token
 * list. Each later call carries one token, which names a row iterator kept in that state.
 * runExport builds a fresh command for a job, submits a BulkExport stored procedure for the
 * token's interval, downloads the resulting file and parses it. Every parsed row comes back
 * through accept, which loads it into the session record before updateRecords.
 */
package FenvoZa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class BulkExportCommand extends BaseLeadQuery implements ExportTask, ActivityAttributesParser.Sink {

    /**
     * Job state shared across calls: it holds the pending interval tokens, the token list from the
     * first call and one IteratorHolder per iterator name.
     */
    private final StateStore cache;
    private final boolean hasPrimaryAttributes;
    private final String primaryAttributeIdColumn;
    private final String primaryAttributeValueColumn;

    public BulkExportCommand(QueryJob job) throws HttpException {
        super(-1, job);

        cache = job.getState();
        session.getRecord().setBulkMode(true);

        // True only for an activities table whose name is not "activities" itself; only then are
        // the two column names set, and otherwise both stay null.
        hasPrimaryAttributes = FieldMetadata.isActivitiesTable(filter)
            && !Settings.equalsIgnoreCase(filter.getTableName(), "activities");
        if (hasPrimaryAttributes) {
            // Either entry may be null when the table has no renamed primary-attribute column.
            String[] primaryColumns = findPrimaryAttributeColumns(tableMeta);
            this.primaryAttributeIdColumn = primaryColumns[0];
            this.primaryAttributeValueColumn = primaryColumns[1];
        } else {
            this.primaryAttributeIdColumn = null;
            this.primaryAttributeValueColumn = null;
        }
    }

    @Override
    public void runQuery() throws HttpException {
        // An empty token marks the first call, which only plans intervals; a non-empty token names
        // an interval whose rows are read below.
        String continuationTokenString = context.getContinuationToken();

        if (Settings.isNullOrEmpty(continuationTokenString)) {
            // Null means a non-activity table has other filters but no date bound; control then
            // falls through and the query runs on the empty token instead of per interval.
            LinkedList<String> pageTokens = buildPageTokens();

            if (pageTokens != null) {
                int numPageTokens = pageTokens.size();
                if (numPageTokens > 0) {
                    // the remaining interval tokens are kept in the state and handed out one by one
                    ConfigReader.setValue(cache,
                        "Q_STATE_BULK_INTERVAL_PAGE_TOKENS", pageTokens);

                    // No more tokens go into the list at once than resolveThreads returns. For
                    // example, 10 intervals with a limit of 4 move the first 4 tokens into the
                    // list and leave 6 at the head of pageTokens.
                    int maxPageTokens = MarketoHelpers.resolveThreads(config, -1);
                    TokenList tokenList = new TokenList();

                    for (int i = 0; i < Math.min(numPageTokens, maxPageTokens); i++) {
                        tokenList.add(pageTokens.getFirst());
                        pageTokens.removeFirst();
                    }
                    cache.put("tokenlist", tokenList);
                }
                // Returns after planning even when no interval was produced, such as when no
                // default start date exists, so an empty list yields no rows.
                return;
            }
        }

        ContinuationToken continuationToken = ContinuationToken.parse(continuationTokenString);
        String iteratorName = continuationToken.toIteratorString();
        // The iterator outlives this call in the state, so a later call with a token for the same
        // interval resumes where this one stopped.
        RowIterator rawIterator = getOrCreateIterator(iteratorName);

        try {
            // Counts hasNext checks; when the count reaches pageSize, the call stops before
            // advancing and returns a freshly suffixed token for the same interval. With a
            // pageSize of 100, that is at most 99 advances per call.
            int i = 0;
            while (rawIterator.hasNext()) {
                i++;
                if (i == pageSize) {
                    trace.setNextToken(continuationToken.withFreshSuffix().toString());
                    return;
                }

                rawIterator.advance(session);
            }

            trace.log("No more rows, removing iterator: "
                + continuationToken.toIteratorString());

            // Drops the finished iterator so its entry does not stay in the shared state.
            cache.remove(iteratorName);

            // continue with the next stored interval token, if any
            LinkedList<String> pageTokens = (LinkedList<String>) MarketoHelpers.getSetting(
                cache, "Q_STATE_BULK_INTERVAL_PAGE_TOKENS");
            if (pageTokens != null) {
                // Locks the state so concurrent calls cannot take the same stored token; an empty
                // list sets no next token.
                synchronized (cache) {
                    if (!pageTokens.isEmpty()) {
                        trace.setNextToken(pageTokens.getFirst());
                        pageTokens.removeFirst();
                    }
                }
            }
        } catch (HttpException e) {
            trace.log("Exception was thrown, removing iterator: "
                + continuationToken.toIteratorString());
            // A failed iterator is removed before rethrowing, so a retry with the same token
            // creates a new iterator.
            cache.remove(iteratorName);
            throw e;
        }
    }

    private RowIterator getOrCreateIterator(String iteratorId) throws HttpException {
        IteratorHolder iteratorCache = (IteratorHolder) cache.get(iteratorId);
        if (iteratorCache == null) {
            RowIterator iterator = new RowIterator(this, context);

            // BulkQueryTimeout is multiplied by 60; the default of 25 gives 1500.
            iterator.setTimeout(config.getInt("BulkQueryTimeout", 25) * 60);
            // Prefetches five pages of rows, for example 500 for a pageSize of 100.
            iterator.setPrefetchSize(5 * pageSize);

            iteratorCache = new IteratorHolder(iterator);
            cache.put(iteratorId, iteratorCache);
        }

        return iteratorCache.iterator;
    }

    @Override
    public void runExport(JobTrace trace) throws HttpException {
        QueryJob job = trace.newJob();
        // Exports through a new command built for the job the trace creates, not through this
        // instance.
        BulkExportCommand query = new BulkExportCommand(job);
        query.exportToFile();
    }

    private void exportToFile() throws HttpException {
        // The token carries the date field name and the millisecond bounds that buildQuery writes
        // into the filter JSON.
        ContinuationToken token = ContinuationToken.parse(context.getContinuationToken());
        DataRecord bulkExportRecord = buildQuery(token);
        // can occur when there are no activities
        if (bulkExportRecord == null) {
            return;
        }
        PropertyBag exportJobRecord = StoredProcedure.executeProcedure("BulkExport", session,
            bulkExportRecord);

        // A missing record count defaults to -1, so only a job reporting at least one record goes
        // on to download.
        if (Settings.toLong(exportJobRecord.get("NumberOfRecords"), -1L) < 1) {
            return;
        }

        String stagingId = exportJobRecord.get("Id");

        // The file is fetched in chunks of DownloadChunkSize, 10,000,000 by default; a missing
        // FileSize is passed on as -1.
        int chunkSize = config.getInt("DownloadChunkSize", 10000000);
        long fileSize = Settings.toLong(exportJobRecord.get("FileSize"), -1L);

        // The path is built from the table, the Id returned by the procedure and file.json, the
        // same layout ExportJobFileRetriever reads.
        String exportPath = BulkExportJob.openBulkTable(config, filter.getTableName())
            .appendPath(new String[]{"export", stagingId, "file.json"}).toString();

        HashMap<String, String> labels;
        // labels maps each activity attribute name to the column that exposes it, skipping fields
        // without one; other tables give the parser null.
        if (hasPrimaryAttributes) {
            labels = new HashMap<String, String>();
            for (int i = 0; i < tableMeta.size(); i++) {
                FieldDef fieldDef = tableMeta.get(i);
                String fieldName = FieldMetadata.getActivityAttrName(fieldDef);

                if (!Settings.isNullOrEmpty(fieldName)) {
                    labels.put(fieldName, fieldDef.getName());
                }
            }
        }
        else {
            labels = null;
        }

        // The parser hands rows back to this instance through accept, as its sink.
        ActivityAttributesParser critical = new ActivityAttributesParser(this, labels);
        Utf8CsvOutputStream utf8OutStream = new Utf8CsvOutputStream(critical);
        SegmentedDownload.downloadToStream((DriverSession) config, exportPath, utf8OutStream, fileSize, chunkSize, -1);

        try {
            // The stream is closed before the parser's failure check, and an IOException from
            // close is rethrown wrapped.
            utf8OutStream.close();
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }

        critical.throwIfFailed();
    }

    @Override
    public void accept(HashMap<String, Integer> fieldMap, Vector<String> rowData) throws HttpException {
        // Loads the row's column-index map and values into the session record, then copies primary
        // attributes. The order matters, because the copy reads the PrimaryAttributeValue fields
        // from the values just set.
        this.session.getRecord().setColumnIndexes(fieldMap);
        this.session.getRecord().setValues(rowData);

        if (hasPrimaryAttributes) {
            copyPrimaryAttributes(session.getRecord(), primaryAttributeIdColumn, primaryAttributeValueColumn);
        }

        updateRecords();
    }

    @Override
    public QueryFilterBuilder createReader() throws HttpException {
        QueryFilterBuilder filter = super.createReader();
        // Reuses the base reader and only switches it to bulk.
        filter.setBulk(true);

        return filter;
    }

    private LinkedList<String> buildPageTokens() throws HttpException {
        // Activity tables always split on createdAt; other tables use createdAt only when a
        // createdAt bound is filtered, and otherwise updatedAt.
        String dateField;
        if (FieldMetadata.isActivitiesTable(filter)) {
            dateField = "createdAt";
        } else {
            if (reader.hasFilter("createdAt/startAt") || reader.hasFilter("createdAt/endAt")) {
                dateField = "createdAt";
            } else {
                dateField = "updatedAt";
            }
        }

        FilterValue startAtFilter = reader.getFilter(dateField + "/startAt");
        FilterValue endAtFilter = reader.getFilter(dateField + "/endAt");

        // With no date bound but other filters, a non-activity table is not split and null is
        // returned; activity tables go on with default bounds.
        if (startAtFilter == null && endAtFilter == null && !MarketoHelpers.isEmptySet(reader.getFilterNames())) {
            if (!FieldMetadata.isActivitiesTable(filter))
                return null;
        }

        DateTimeValue start;
        if (startAtFilter != null) {
            start = DateTimeValue.parse(startAtFilter.getValue(),
                false, true);
        } else {
            // Without a start filter, the earliest known date is used; if none is found, the empty
            // list means nothing is exported.
            start = getDefaultStartDate();
            if (start == null) {
                return new LinkedList<String>();
            }
        }

        DateTimeValue end;
        if (endAtFilter != null) {
            end = DateTimeValue.parse(endAtFilter.getValue(),
                false, true);
        } else {
            // The open end defaults to now, taken from the helper's currentTime when isOnline is
            // set and from the local clock otherwise.
            if (isOnline) {
                end = MarketoHelpers.currentTime(config);
            } else {
                end = DateTime.now();
            }
        }

        List<Long[]> intervals = splitIntoMonthIntervals(start, end);

        LinkedList<String> tokenList = new LinkedList<String>();
        for (Long[] interval : intervals) {
            // Each token records the date field and one interval's start and end in milliseconds.
            ContinuationToken token = ContinuationToken.create(dateField, interval[0], interval[1]);

            tokenList.add(token.toString());
        }

        return tokenList;
    }

    private DataRecord buildQuery(ContinuationToken token) throws HttpException {
        // Builds the parameter record for the BulkExport procedure: table, columns and a JSON
        // filter string.
        DataRecord query = new DataRecord(null);
        query.set("Table", filter.getTableName());
        query.set("UseAPINames", "false");
        query.set("IsSelectOp", "true");

        if (FieldMetadata.isActivitiesTable(filter)) {
            // Every activity table is exported from the Activities table with a fixed column list,
            // whatever its own name.
            query.set("Table", "Activities");

            query.set("Columns",
                "ActivityDate,ActivityTypeId,Attributes,CampaignId,LeadId,ActivityId,PrimaryAttributeValue,PrimaryAttributeValueId");
        } else {
            // Other tables request every column of the data context, comma-joined, with the last
            // comma cut; this requires at least one column, since with none setLength gets -1 and
            // throws.
            StringBuilder columns = new StringBuilder();
            for (ColumnInfo column : context.getDataContext().getColumns()) {
                columns.append(column.getName()).append(",");
            }
            columns.setLength(columns.length() - 1);

            query.set("Columns", columns.toString());
        }

        JsonBuilder filterJson = reader.getFilterJson();

        String startDateJSON = null;
        String endDateJSON = null;
        // Only a named token adds date bounds, for example at /json/createdAt/startAt; otherwise
        // both date strings stay null for the activity probe below.
        if (!Settings.isNullOrEmpty(token.name)) {
            startDateJSON = DateTime.fromMillis(token.start, true)
                .format("yyyy-MM-dd'T'HH:mm:ss.fffZ", true);
            endDateJSON = DateTime.fromMillis(token.end, true)
                .format("yyyy-MM-dd'T'HH:mm:ss.fffZ", true);

            String name = token.name;
            filterJson.set("/json/" + name + "/startAt", startDateJSON, JsonValueType.DATE_TIME);
            filterJson.set("/json/" + name + "/endAt", endDateJSON, JsonValueType.DATE_TIME);
        }

        if (FieldMetadata.isActivitiesTable(filter)) {
            String activityId = getActivityTypeIds();
            // The Activities table takes its type filter from the reader's own filters, so only
            // per-type tables add their single type id here.
            if (!Settings.equalsIgnoreCase("Activities", filter.getTableName())) {
                filterJson.set("/json/activityTypeIds[0]", activityId,
                    JsonValueType.NUMBER);
            }

            // if there are no activities, skip an empty bulk job
            if (!Settings.isNullOrEmpty(activityId)
                && !FieldMetadata.isLargeActivityId(filter)) {

                // The probe asks for ActivityId values in the same date range; an empty array
                // makes buildQuery return null, so no job is submitted. An empty id or a large
                // activity id skips the probe.
                if (MarketoHelpers.isEmptyArray(MarketoHelpers.queryActivities(config,
                    activityId, startDateJSON, endDateJSON, "ActivityId"))) {
                    return null;
                }
            }
        }

        // Stores the filter JSON, now including any date bounds and type id, under the filters
        // key.
        query.set(BulkExportJob.FILTERS_AGGREGATE, filterJson.toString());
        return query;
    }

    private String getActivityTypeIds() {
        // For the Activities table, the ids come from an activityTypeIds filter: null when it is
        // absent, its single value, or its values joined with commas such as 6,7,12. Other tables
        // take their id from the metadata.
        if (Settings.equalsIgnoreCase("Activities", filter.getTableName())) {
            FilterValue activityTypeIdsFilter = reader
                .getFilter("activityTypeIds");
            if (activityTypeIdsFilter == null)
                return null;

            if (((FilterCondition) activityTypeIdsFilter).getValues() == null) {
                return activityTypeIdsFilter.getValue();
            } else {
                return Settings.join(",",
                    ((FilterCondition) activityTypeIdsFilter).getValues());
            }
        } else {
            return FieldMetadata.getActivityId(filter);
        }
    }

    private DateTimeValue getDefaultStartDate() throws HttpException {
        // Activity tables start at the earliest activity of their comma-separated type ids; Leads
        // starts at the earliest lead's date, element 1 of the returned array; any other table
        // starts at a fixed instant.
        if (FieldMetadata.isActivitiesTable(filter)) {
            String primaryId = getActivityTypeIds();

            return MarketoHelpers.getEarliestActivityDate(config,
                Settings.split(primaryId, ","));
        } else {
            if (Settings.equalsIgnoreCase("Leads", filter.getTableName())) {
                Object[] minCreatedAtAndId = MarketoHelpers.getEarliestLead(config);

                return (DateTimeValue) minCreatedAtAndId[1];
            } else {
                // 2005-01-01T00:00:00Z
                return DateTime.fromMillis(1104537600000L,
                    true);
            }
        }
    }

    static public List<Long[]> splitIntoMonthIntervals(DateTimeValue lowerDtm,
        DateTimeValue upperDtm) throws HttpException {

        long startTime = lowerDtm.toMillis();
        long endTime = upperDtm.toMillis();
        // A reversed range is rejected, which also ensures the loop adds at least one interval for
        // the cap below.
        if (startTime > endTime)
            throw Messages
                .error("DateTime upper-bound cannot be smaller than the lower-bound.");

        List<Long[]> allInterval = new ArrayList<Long[]>();
        // Windows are 31 days long, and each next window starts one second after the previous end.
        // For example, start 0 and end 3,456,000,000 give [0, 2,678,400,000] and [2,678,401,000,
        // 3,456,000,000] once the last end is capped. An equal start and end give one interval [t,
        // t].
        long monthInMillies = 31L * 24L * 60L * 60L * 1000L;
        long millisec = 1000L;

        for (long t = startTime; t <= endTime; t += monthInMillies + millisec) {
            allInterval.add(new Long[]{t, t + monthInMillies});
        }

        // cap the last interval at the requested end time
        allInterval.get(allInterval.size() - 1)[1] = endTime;

        return allInterval;
    }

    static public void copyPrimaryAttributes(DataRecord query, String idColumn, String valueColumn)
        throws HttpException {

        // A null column name skips that copy, so a table with only one renamed primary-attribute
        // column copies just that one.
        if (idColumn != null) {
            query.set(idColumn, query.get("PrimaryAttributeValueId"));
        }
        if (valueColumn != null) {
            query.set(valueColumn, query.get("PrimaryAttributeValue"));
        }
    }

    /**
     * Scans every field for an internal name of primaryAttributeValueId or primaryAttributeValue,
     * compared case-insensitively, and returns {idColumn, valueColumn}. Each is null when no field
     * qualifies, and a later match overwrites an earlier one.
     */
    public static String[] findPrimaryAttributeColumns(TableMetadata tableMeta) throws HttpException {
        String primaryAttributeIdColumn = null;
        String primaryAttributeValueColumn = null;

        for (int i = 0; i < tableMeta.size(); i++) {
            FieldDef fieldDef = tableMeta.get(i);

            // only use the column when it was renamed away from the original field name
            String fieldName = FieldMetadata.getInternalName(fieldDef, null);

            if (Settings.equalsIgnoreCase(fieldName,
                "primaryAttributeValueId")
                && !Settings.equalsIgnoreCase(
                fieldDef.getName(),
                "primaryAttributeValueId")) {
                primaryAttributeIdColumn = fieldDef.getName();
            }

            if (Settings.equalsIgnoreCase(fieldName,
                "primaryAttributeValue")
                && !Settings.equalsIgnoreCase(
                fieldDef.getName(),
                "primaryAttributeValue")) {
                primaryAttributeValueColumn = fieldDef.getName();
            }
        }

        return new String[]{primaryAttributeIdColumn, primaryAttributeValueColumn};
    }

    @Override
    public String getChangeToken() {
        return null;
    }
}
