/*
 * Turns a write statement into REST requests against the object the statement names, and returns
 * one result record per affected source row. The constructor reads the connection settings, the
 * object description and the field list, builds the result columns, and sets up a URL template
 * from the subclass's getOperation. execute takes one of two paths. A statement with no source
 * select goes out as one request through executeBatch. Otherwise rows are read from a temporary
 * table in chunks of at most batchSize and sent through processBatch, split into groups by key
 * columns where the object needs them. sendJsonRequest parses each JSON response into records that
 * it places by their seq index.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class BulkJobOperation
    implements WriteOperation
{

    /**
     * The result column every record starts with. sendJsonRequest reads its name to spot skipped
     * rows, and buildColumns numbers the output columns from its ordinal.
     */
    protected static final ResultColumn statusColumn = new ResultColumn(5, new ResultColumn("Status", 12, 255));
    protected final DriverConnection connection;
    private final DriverLogger logger;
    protected final StatementContext config;
    /**
     * When set, fixed key names and group keys are sorted, so temp-table columns and request
     * groups come out in a repeatable order.
     */
    private final boolean useBulkMode;
    protected final SqlStatement statement;
    protected final ObjectDescriptor describeResult;
    protected final FieldList fieldDescriptors;
    /**
     * The status column followed by one column per output field. It is used both to write results
     * back and to build the response field map.
     */
    private final FieldDef columns[];
    /**
     * When set, the constructor accepts only UPSERT statements; any other statement type throws.
     */
    protected final boolean useBulkApi;
    /**
     * Passed on to each request. When set, a skipped row whose error is a not-found error is
     * counted as a success with zero affected rows.
     */
    private final boolean useBatchApi;
    protected final UrlTemplate jobManager;
    /**
     * Always between 1 and 300; resolveBatchSize enforces this.
     */
    private final int batchSize;

    public BulkJobOperation(RequestContext request, boolean isDelete, String operation,
        boolean caseInsensitive)
        throws HttpException
    {
        connection = request.getConnection();
        logger = request.getConnection().getLogger();
        config = request.getStatementContext();
        useBulkMode = ConfigReader.isBulkMode(config);
        // Must run after connection is assigned, because resolveBatchSize reads its properties.
        batchSize = resolveBatchSize();
        statement = request.getQuery().getStatement();
        describeResult = ConfigReader.describeObject(connection, statement.getTableName(), false);
        fieldDescriptors = ConfigReader.getFields((ConnectionSettings)connection, statement.getTableName());
        columns = buildColumns(fieldDescriptors);
        // True only when the caller passes caseInsensitive and the session option is also enabled.
        useBatchApi = caseInsensitive && request.getSession().getOptions().isEnabled();
        useBulkApi = MarketoHelpers.useBulkApi((ConnectionSettings)connection);
        if (useBulkApi && !(statement instanceof UpsertStatement))
            throw Messages.createError("Only SELECT and UPSERT statements are supported with UseBulkAPI=true. Set UseBulkAPI=false to use the REST API.");
        // getOperation is called while the constructor is still running, so a subclass override
        // runs before that subclass's own fields are set.
        String method = getOperation();
        String restName = FieldMetadata.getApi(describeResult);
        jobManager = new UrlTemplate(method, isDelete);
        // Every request built from jobManager starts from the REST resource named by the object's
        // API name, with a "v1" path segment.
        jobManager.setBaseParams(MarketoHelpers.getRestClient(connection).forResource(restName).withPathSegments(new String[] {
            "v1"
        }));
    }

    /**
     * Reads BatchSize with a default of 300. An out-of-range value is replaced by 300, not by the
     * nearest bound: 0 and 500 both become 300, while 50 stays 50.
     */
    private int resolveBatchSize()
    {
        int batchSize = connection.getIntProperty("BatchSize", 300);
        if (batchSize > 300 || batchSize < 1)
            batchSize = 300;
        return batchSize;
    }

    public abstract String getOperation();

    @Override
    public void execute(DriverConnection conn, ParameterSource callback, RequestContext request)
        throws HttpException
    {
        QueryStatement select;
        // Only INSERT, UPDATE and DELETE can carry a source select. Any other statement, such as
        // UPSERT, and any of these three without a select takes the single-request path below.
        if (statement instanceof InsertStatement)
            select = ((InsertStatement)statement).getSelect();
        else
        if (statement instanceof UpdateStatement)
            select = ((UpdateStatement)statement).getSelect();
        else
        if (statement instanceof DeleteStatement)
            select = ((DeleteStatement)statement).getSelect();
        else
            select = null;
        if (select == null)
        {
            QueryFilterBuilder filterBuilder = new QueryFilterBuilder(statement, describeResult,
                fieldDescriptors.columns, connection, false, null, 300);
            filterBuilder.build();
            // The whole statement goes out as one request. checkResult then either publishes the
            // affected-row count or throws the returned error.
            ResultRecord response = executeBatch(filterBuilder);
            checkResult(response);
        } else
        {
            TableName tempTable = select.getTable();
            TempTableStore reader = connection.getTempStore();
            TableReader tableIterator;
            try
            {
                // Failures while opening the temporary table are wrapped and rethrown as the
                // driver's exception type.
                tableIterator = reader.openReader(tempTable);
            }
            catch (Exception e)
            {
                throw ExceptionUtils.wrap(e);
            }
            BatchMetadata metaData = new BatchMetadata(tableIterator, request.getQuery(), fieldDescriptors, connection);
            // readBatches returns the records in chunk order, so each record lines up with its
            // source row when writeResults stores it against columns.
            Vector batches = readBatches(tableIterator, metaData);
            ConfigReader.writeResults(columns, reader, batches);
        }
    }

    protected abstract ResultRecord executeBatch(QueryFilterBuilder querybuilder)
        throws HttpException;

    protected abstract ResultRecord[] processBatch(RequestParams jobParams, BatchMetadata metaData, List<String[]> rows,
        HashMap<String, Integer> fixedFields)
        throws HttpException;

    /**
     * Collects rows as string arrays and sends a chunk every time batchSize rows have gathered,
     * then once more for any remainder. For example, with batchSize 300 and 650 rows, the chunks
     * hold 300, 300 and 50 rows. An empty table sends nothing and returns an empty vector.
     */
    protected Vector<ResultRecord> readBatches(TableReader tableIterator, BatchMetadata metaData)
        throws HttpException
    {
        Vector result = new Vector();
        int numColumns = tableIterator.getColumns().length;
        List data = new ArrayList();
        while (tableIterator.next())
        {
            // A fresh array is needed for each row, because the chunk list keeps a reference to
            // every row until the chunk is sent.
            String row[] = new String[numColumns];
            for (int i = 0; i < numColumns; i++)
                row[i] = tableIterator.getString(i);
            data.add(row);
            if (data.size() == batchSize)
            {
                ResultRecord responses[] = processChunk(metaData, data);
                for (ResultRecord response : responses)
                    result.add(response);

                // Clearing the list after sending keeps already-sent rows out of the next chunk.
                data.clear();
            }
        }

        if (!data.isEmpty())
        {
            ResultRecord responses[] = processChunk(metaData, data);
            for (ResultRecord response : responses)
                result.add(response);

        }
        return result;
    }

    private ResultRecord[] processChunk(BatchMetadata metaData, List<String[]> data)
        throws HttpException
    {
        // A null map means the object has no per-request key columns, so the whole chunk goes as
        // one request whose params are built with no key values.
        HashMap memberKeys = buildMemberKeys(metaData);
        if (memberKeys == null)
            return processBatch(jobManager.buildParams((HashMap)null), metaData, data, null);
        else
            return processGroups(memberKeys, metaData, data);
    }

    /**
     * Maps response JSON paths to record field names. Both reasons and errors feed ErrorStatusCode
     * and ErrorMessage. seq feeds INDEX, which sendJsonRequest uses to place each record. Each
     * output column maps from its own path under /json/result/.
     */
    private Hashtable<String, String> buildFieldMap()
    {
        Hashtable fieldMap = new Hashtable();
        fieldMap.put("/json/result/reasons.code", "ErrorStatusCode");
        fieldMap.put("/json/result/reasons.message", "ErrorMessage");
        fieldMap.put("/json/result/errors.code", "ErrorStatusCode");
        fieldMap.put("/json/result/errors.message", "ErrorMessage");
        fieldMap.put("/json/result/seq", "INDEX");
        for (FieldDef column : columns)
            fieldMap.put(FieldMetadata.getXPath(column, column.getName(), "/json/result/"), column.getName());

        return fieldMap;
    }

    /**
     * Puts the status column first. Each output field then takes the next ordinal and carries an
     * internal-name hint. Fields that are not output are skipped, so ordinals stay consecutive:
     * with status at ordinal n, output fields A, C (with a non-output B between them) get n+1 and
     * n+2.
     */
    private static FieldDef[] buildColumns(FieldList fields)
        throws HttpException
    {
        List result = new ArrayList();
        result.add(statusColumn);
        int pos = statusColumn.getOrdinal() + 1;
        for (int i = 0; i < fields.size(); i++)
        {
            FieldDef field = fields.get(i);
            if (field.isOutput())
            {
                Hashtable hints = new Hashtable();
                hints.put("other:internalname", FieldMetadata.getInternalNameOrDefault(field, field.getName()));
                result.add(ResultColumn.withHints(new ResultColumn(pos++, new ResultColumn(fields.getName(i), 12, 255)),
                    hints));
            }
        }

        return (FieldDef[])result.toArray(new FieldDef[0]);
    }

    /**
     * Builds a one-row temporary table from filter and fixed field values. That row goes through
     * readBatches exactly like rows from a source select, and the first record is returned. The
     * table is dropped in finally, and a failed drop is only logged, so it neither hides the
     * result nor replaces an earlier exception.
     */
    protected ResultRecord loadTempTable(HashMap<String, FilterCondition> fixedFields,
        HashMap<String, FilterCondition> filterFields)
        throws HttpException
    {
        int numFilters = filterFields == null ? 0 : filterFields.size();
        // Filter fields take the first positions and fixed fields follow them. mapping marks each
        // filter position as a key column, so for two filters it is {0, 1}.
        FieldDef fields[] = new FieldDef[(fixedFields == null ? 0 : fixedFields.size()) + numFilters];
        NodeList cols = new NodeList();
        Vector values = new Vector();
        int mapping[] = new int[numFilters];
        String keys[];
        FieldValue field;
        int i;
        int index;
        if (filterFields != null)
        {
            keys = PlatformUtils.getKeys(filterFields);
            i = 0;
            for (index = keys.length; i < index; i++)
            {
                String name = keys[i];
                field = filterFields.get(name);
                fields[i] = fieldDescriptors.find(field.getName());
                mapping[i] = i;
                cols.add(new ColumnReference(field.getName()));
                values.add(field.getValue());
            }

        } else
        {
            // With no filter fields, fixed fields fill the array from position 0.
            index = 0;
        }
        if (fixedFields != null)
        {
            keys = PlatformUtils.getKeys(fixedFields);
            if (useBulkMode)
                PlatformUtils.sort(keys);
            i = 0;
            for (int length = keys.length; i < length; i++)
            {
                String name = keys[i];
                field = fixedFields.get(name);
                fields[index++] = fieldDescriptors.find(field.getName());
                cols.add(new ColumnReference(field.getName()));
                values.add(field.getValue());
            }

        }
        // The unique suffix keeps temporary tables for the same object from colliding.
        String tableName = describeResult.getName() + PlatformUtils.uniqueSuffix() + "#TEMP";
        TableName tempName = TableName.parse(tableName).normalize();
        ResultRecord result;
        TempTableStore writer = connection.getTempStore();
        try
        {
            writer.createTable(tempName, fields);
        }
        catch (Exception e)
        {
            throw ExceptionUtils.wrap(e);
        }
        try
        {
            writer.insertRows(tempName, values);
            TableReader tableIterator = writer.openReader(tempName);
            BatchMetadata metaData = new BatchMetadata(tableIterator, cols, cols, TableName.parse(describeResult.getName()).normalize(), fieldDescriptors, connection);
            metaData.setKeyMapping(mapping);
            result = readBatches(tableIterator, metaData).get(0);
        }
        catch (Exception e)
        {
            throw ExceptionUtils.wrap(e);
        }
        finally
        {
            try
            {
                writer.dropTable(tempName);
            }
            catch (Exception e)
            {
                logger.log(3, LogMessages.TEMP_TABLE_CLEANUP_FAILED, e);
            }
        }
        return result;
    }

    private void checkResult(ResultRecord result)
        throws HttpException
    {
        // A missing or unparseable Success flag counts as a failure, and a missing AffectedRows
        // value is published as 0.
        if (PlatformUtils.toBoolean(result.get("Success"), false))
        {
            ResultPublisher.setAffectedRows(config, PlatformUtils.toInt(result.get("AffectedRows"), 0));
            ArrayList list = new ArrayList();
            list.add(result);
            ResultPublisher.addResults(config, list);
        } else
        {
            String code = result.get("ErrorStatusCode");
            String msg = result.get("ErrorMessage");
            throw ExceptionUtils.wrap((new ErrorDetails.Builder()).property("exception.code", code).message(msg).build().toException());
        }
    }

    /**
     * Picks the key the request should use from the set of fields the statement checks, and
     * returns null for an empty set. For DELETE on Leads, only a single field qualifies: "id" in
     * any case gives "id", a hash field gives its internal name, and anything else gives null. In
     * every other case, a set equal to all declared field names (with "status" removed for DELETE)
     * gives "idField", and a set equal to the hash fields gives "dedupeFields".
     */
    public static String findIdField(FieldList fields, HashSet<String> checkFields, SqlStatement statement)
        throws HttpException
    {
        boolean leads = statement instanceof DeleteStatement;
        if (MarketoHelpers.isEmptySet(checkFields))
            return null;
        if (leads && PlatformUtils.equalsIgnoreCase("Leads", statement.getTableName()))
        {
            if (checkFields.size() > 1)
                return null;
            String idName = checkFields.iterator().next();
            if (PlatformUtils.equalsIgnoreCase(idName, "id"))
                return "id";
            HashSet hashFields = MarketoHelpers.collectHashFields(fields);
            if (hashFields.contains(idName))
            {
                FieldDef field = fields.find(idName);
                return FieldMetadata.getInternalNameOrDefault(field, field.getName());
            }
        } else
        {
            HashSet declaredSet = MarketoHelpers.collectFieldNames(fields);
            if (leads)
                declaredSet.remove("status");
            if (checkFields.equals(declaredSet))
                return "idField";
            if (MarketoHelpers.collectHashFields(fields).equals(checkFields))
                return "dedupeFields";
        }
        return null;
    }

    protected JsonPayloadBuilder buildPayload(BatchMetadata metaData, List<String[]> data, HashMap<String, Integer> fixedFields)
        throws HttpException
    {
        // Writes one JSON document for the whole chunk. Row i's per-row fields go under
        // /json/input[i]/.
        JsonPayloadBuilder builder = new JsonPayloadBuilder();
        for (int i = 0; i < data.size(); i++)
        {
            String row[] = data.get(i);
            addRow(i, row, metaData, fixedFields, builder);
        }

        return builder;
    }

    protected void addRow(int index, String row[], BatchMetadata metaData, HashMap<String, Integer> fixedFields, JsonPayloadBuilder builder)
        throws HttpException
    {
        for (int col = 0; col < metaData.getFieldCount(); col++)
        {
            FieldBinding field = metaData.getField(col);
            // Each value is first formatted by its data type; date-time values use the shown
            // ISO-style pattern.
            String value = QueryFilterBuilder.formatValue(row[field.columnIndex], field.dataType, "yyyy-MM-dd'T'HH:mm:ss.fffZ");
            // Fixed key fields are written once at the top level, taken from the first row only.
            // processGroups puts only rows with equal key values together, so for a group of three
            // rows with programId 7 this writes /json/programId once, and the other fields under
            // input[0] to input[2].
            if (fixedFields != null && fixedFields.containsKey(field.name))
            {
                if (index == 0)
                    builder.set("/json/" + field.name, value, field.jsonType);
            } else
            {
                addField(builder, index, field, value);
            }
        }

    }

    /**
     * Hook that decides where a per-row field lands in the payload; subclasses can override it.
     */
    protected void addField(JsonPayloadBuilder builder, int index, FieldBinding field, String value)
        throws HttpException
    {
        builder.set("/json/input[" + index + "]/" + field.name, value, field.jsonType);
    }

    public ResultRecord[] sendRequest(String method, String url, String data)
        throws HttpException
    {
        return sendJsonRequest(method, url, data, "application/json");
    }

    /**
     * Records are collected from items under /json/result and from /json itself. Each record is
     * marked Success unless its status is "skipped", and gets AffectedRows "1" or "0". It is then
     * stored at its seq index, or at its arrival position when INDEX is missing or unparseable, so
     * a record with seq 2 lands in result[2].
     */
    public ResultRecord[] sendJsonRequest(String method, String url, String data, String contentType)
        throws HttpException
    {
        RecordCollector responses = new RecordCollector();
        JsonResponseParser responseParser = new JsonResponseParser(config);
        responseParser.setCollector(responses);
        responseParser.setFieldMap(buildFieldMap());
        responseParser.setStrict(false);
        ArrayList subtrees = new ArrayList();
        subtrees.add("/json/result");
        subtrees.add("/json");
        responseParser.setRecordPaths(subtrees);
        MarketoRequests.createJsonRequest(url, data, contentType, connection, responseParser, useBatchApi, null, false, null).send(method);
        ResultRecord result[] = new ResultRecord[responses.size()];
        for (int i = 0; i < responses.size(); i++)
        {
            ResultRecord response = responses.get(i);
            boolean success = !PlatformUtils.equalsIgnoreCase(response.get(statusColumn.getName()), "skipped");
            String statusCode = success ? "1" : "0";
            // Only the first error code and message are kept, because reasons and errors both map
            // to these same fields.
            String code = response.getAt("ErrorStatusCode", 0);
            String msg = response.getAt("ErrorMessage", 0);
            // With the batch API, a not-found error still counts as success but reports zero
            // affected rows.
            if (!success && useBatchApi && JsonResponseHandler.isNotFoundError(code, msg))
            {
                success = true;
                statusCode = "0";
            }
            response.set("Success", PlatformUtils.booleanToString(success));
            response.set("ErrorStatusCode", code);
            response.set("ErrorMessage", msg);
            response.set("AffectedRows", statusCode);
            result[PlatformUtils.toInt(response.get("INDEX"), i)] = response;
        }

        return result;
    }

    // Key columns that are sent once per request instead of per row; null when the object has none.
    private HashMap<String, Integer> buildMemberKeys(BatchMetadata metaData)
    {
        // Values are source column indexes, found by exact column name. An expected column that is
        // absent is simply left out, so the map can end up empty rather than null, and the rows
        // still go through processGroups.
        HashMap memberKeys = new HashMap();
        String objectType = describeResult.getName();
        if (PlatformUtils.equalsIgnoreCase(objectType, "ProgramMembers"))
        {
            int keyCol = PlatformUtils.indexOf(metaData.columnNames, "ProgramId");
            if (keyCol != -1)
                memberKeys.put("programId", metaData.columnIndexes[keyCol]);
            if (this instanceof InsertOperation)
            {
                keyCol = PlatformUtils.indexOf(metaData.columnNames, "StatusName");
                if (keyCol != -1)
                    memberKeys.put("statusName", metaData.columnIndexes[keyCol]);
            }
        } else
        if (PlatformUtils.equalsIgnoreCase(objectType, "StaticListMembership"))
        {
            int listId = PlatformUtils.indexOf(metaData.columnNames, "ListId");
            if (listId != -1)
                memberKeys.put("listId", metaData.columnIndexes[listId]);
        } else
        if ((this instanceof InsertOperation) && PlatformUtils.equalsIgnoreCase(objectType, "Leads"))
        {
            int partitionId = PlatformUtils.indexOf(metaData.columnNames, "PartitionName");
            if (partitionId != -1)
                memberKeys.put("partitionName", metaData.columnIndexes[partitionId]);
        } else
        {
            return null;
        }
        return memberKeys;
    }

    // Groups the rows by the values of the key columns and sends one request per group.
    public ResultRecord[] processGroups(final HashMap<String, Integer> fixedFields, final BatchMetadata metaData, List<String[]> data)
        throws HttpException
    {
        // Key names come in getKeys order, and keys holds the matching source column index at each
        // position.
        String names[] = new String[fixedFields.size()];
        final int keys[] = new int[names.length];
        int i = 0;
        String keyNames[] = PlatformUtils.getKeys(fixedFields);
        for (String name : keyNames)
            names[i++] = name;

        for (int k = 0; k < keys.length; k++)
            keys[k] = fixedFields.get(names[k]).intValue();

        int recNum = 0;
        HashMap batches = new HashMap();
        String keyColumns[] = new String[keys.length];
        // Rows whose key values join to the same string share one group, and recNum records each
        // row's original position. For example, rows with programId 7, 8, 7 form group "7" with
        // positions 0 and 2, and group "8" with position 1.
        for (String row[] : data)
        {
            for (int col = 0; col < keys.length; col++)
                keyColumns[col] = row[keys[col]];

            String keyDef = PlatformUtils.join(",", keyColumns);
            BatchGroup batch = (BatchGroup)batches.get(keyDef);
            if (batch == null)
            {
                // BatchGroup copies the current values into its own map, so refilling keyColumns
                // for the next row does not change groups created earlier.
                batch = new BatchGroup(names, keyColumns);
                batches.put(keyDef, batch);
            }
            batch.addRow(recNum++, row);
        }

        final ResultRecord result[] = new ResultRecord[data.size()];
        String batchList[] = PlatformUtils.getKeys(batches);
        if (useBulkMode)
            PlatformUtils.sort(batchList);
        for (String keyDef : batchList)
        {
            final BatchGroup batch = (BatchGroup)batches.get(keyDef);
            HashMap keyValues = batch.getKeyValues();
            final RequestParams jobUrl = jobManager.buildParams(keyValues);
            // Each group's responses are written back to their rows' original positions through
            // getIndex, so result keeps the input row order whatever the grouping.
            RequestRunner.run(connection, () -> {
                ResultRecord responses[] = processBatch(jobUrl, metaData, batch.getRows(), fixedFields);
                for (int inner = 0; inner < responses.length; inner++)
                    result[batch.getIndex(inner)] = responses[inner];
            });
        }

        return result;
    }

/**
 * Holds the rows sharing one set of key values, each row paired with its position in the chunk.
 */
static class BatchGroup
{

    private final List<IndexedRow> rows = new ArrayList<>();
    private final HashMap<String, String> keyValues;

    public void addRow(int index, String data[])
    {
        rows.add(new IndexedRow(index, data));
    }

    /**
     * Returns a new list each time that holds the same row arrays in insertion order, so list
     * position k matches getIndex(k).
     */
    public List<String[]> getRows()
    {
        List result = new ArrayList();
        for (IndexedRow r : rows)
            result.add(r.values);

        return result;
    }

    public int getIndex(int offset)
    {
        return rows.get(offset).index;
    }

    public HashMap<String, String> getKeyValues()
    {
        return keyValues;
    }

    public BatchGroup(String keyNames[], String keyColumns[])
    {
        keyValues = new HashMap<>();
        for (int i = 0; i < keyNames.length; i++)
            keyValues.put(keyNames[i], keyColumns[i]);

    }
}


/**
 * Pairs a row's values with its position in the chunk, so a response can be written back to the
 * right slot.
 */
static class IndexedRow
{

    public final int index;
    public final String values[];

    public IndexedRow(int index, String values[])
    {
        this.index = index;
        this.values = values;
    }
}

}
