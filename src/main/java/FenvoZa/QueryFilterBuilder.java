/*
 * Turns a parsed SQL statement's criteria and assignments into the parameters of a REST request.
 * Visiting the WHERE criteria calls addOperatorCondition for each comparison: conditions the API
 * accepts become FilterCondition entries in the filters map, and the rest are queued as
 * client-side WHERE clauses. For insert, update, upsert and delete statements, populateUpdates
 * gathers assignments into a separate updates map, which later becomes a parameter map or a JSON
 * body. prepareRequest then rewrites the filters for the table, picks a URL template whose
 * required params are all filter keys, and fills in the URL, query string and paging parameters.
 * Errors raised while visiting are stored and read back with getError.
 */
package FenvoZa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class QueryFilterBuilder extends CriteriaVisitor {

    /**
     * Server-side filters keyed by API filter name. Keys come from getFilterName, the internal
     * column name, or names set by the rewrite steps (for example filterType or programId). URL
     * template matching and getFilterMap read these keys.
     */
    private final HashMap<String, FilterCondition> filters = new HashMap<String, FilterCondition>();
    /**
     * Assigned column values for data-modifying statements, keyed by internal column name.
     * populateUpdates fills it, and buildParameters and getUpdateBody read it.
     */
    private final HashMap<String, FilterCondition> updates = new HashMap<String, FilterCondition>();

    /**
     * When set, a condition the API cannot take falls back to a client-side clause, and an
     * unmatched URL template yields null instead of an error.
     */
    private final boolean lenient;
    /**
     * Set for ExecStatement queries; it turns off the filterType and filterValues rewrite in
     * applyDefaultFilters.
     */
    private final boolean isSpecialOp;
    /**
     * True for insert, delete, update and upsert. It limits filters to "=" and makes
     * prepareRequest skip building a URL.
     */
    private final boolean modifiesData;

    /**
     * Page size, sent as maxReturn, pageSize or batchSize depending on the paging scheme.
     */
    private final int pageSize;

    /**
     * Paging cursor, sent as offset, pageOffset or nextPageToken depending on the paging scheme.
     */
    private final String pageToken;
    /**
     * Offset paging: offset and maxReturn are added to queryParams.
     */
    private final boolean usesOffset;
    /**
     * Page-offset paging: pageOffset and pageSize go onto the URL itself, and _method=GET is not
     * added.
     */
    private final boolean usesPageOffset;

    private final DriverContext context;
    private final DriverLogger logger;
    /**
     * Builds the request URL. Page-offset parameters and _method are set here, not in queryParams.
     */
    private final UrlBuilder urlBuilder;
    /**
     * Parameters that end up in queryString rather than in the URL.
     */
    private final UrlBuilder queryParams = new UrlBuilder();
    private String queryString;
    /**
     * Set by prepareRequest when this request must not page; addPagingParams then adds nothing.
     */
    private boolean finished = false;
    /**
     * Bulk mode changes the supported operators, filter names, list limits and the date step used
     * for strict bounds. prepareRequest returns at once in bulk mode.
     */
    private boolean bulk = false;

    /**
     * First exception caught during evaluate, or null.
     */
    private Exception error;

    public QueryFilterBuilder(SqlStatement query, ObjectDescriptor table, ColumnCollection fieldSet,
                              DriverContext context, boolean lenient, String pageToken, int pageSize)
            throws HttpException {
        super(query, fieldSet);
        this.table = table;
        this.context = context;
        this.logger = context.getLogger();
        this.urlBuilder = ColumnSet.getRestClient(context);
        this.pageToken = pageToken;
        this.pageSize = pageSize;
        this.usesOffset = FieldMetadata.isRestAssetApi(table);
        this.usesPageOffset = FieldMetadata.isUserServiceApi(table);
        this.lenient = lenient;
        // Only these four statement types count as modifying data. They all share the "=" only
        // operator rule.
        this.modifiesData = query instanceof InsertStatement
                || query instanceof DeleteStatement
                || query instanceof UpdateStatement
                || query instanceof UpsertStatement;
        this.isSpecialOp = query instanceof ExecStatement;
    }

    @Override
    public boolean evaluate(SqlExpression criteria) {
        try {
            // Visits the statement's own criteria, starting with an empty condition list. A thrown
            // exception is kept in error and reported as false, so callers must check getError.
            return super.visit(query.getCriteria(), new ArrayList<FilterCondition>(), false);
        } catch (Exception e) {
            this.error = e;
            return false;
        }
    }

    @Override
    protected boolean addClause(ConditionExpression child, boolean inferOnly) throws DriverException {
        // When every referenced column passes the probe, the inner expression is queued as the
        // client-side clause instead of the whole condition. Either way the method returns false.
        if (canRewriteAsIn(child, inferOnly))
            this.clauses.add(new ClauseEntry(child.getInner(), ClauseType.Where));
        else
            this.clauses.add(new ClauseEntry(child, ClauseType.Where));
        return false;
    }

    // True when every referenced column accepts a "0" probe value through IN or EQUAL.
    private boolean canRewriteAsIn(ConditionExpression child, boolean inferOnly) throws DriverException {
        // A probe is never run during inference-only visits.
        if (inferOnly)
            return false;

        SqlExpression cond = child.getOperand();
        List<ColumnExpression> values = new ArrayList<ColumnExpression>();

        // Only a bare column, or a list made up only of columns, can pass the probe. Any other
        // operand shape makes the method return false.
        if (cond instanceof ColumnExpression) {
            values.add((ColumnExpression) cond);
        } else if (cond instanceof ListExpression) {
            for (SqlExpression arg : ((ListExpression) cond).getItems()) {
                if (!(arg instanceof ColumnExpression))
                    return false;
                values.add((ColumnExpression) arg);
            }
        } else {
            return false;
        }

        // The probe is a string "0" held both as a single value and as a one-item list, so
        // addFilter takes its list branch (list size limit) as well.
        ConditionValue probe = new ConditionValue();
        probe.setType(ConfigReader.ValueType.STRING);
        List<String> vals = new ArrayList<String>();
        vals.add("0");
        probe.setValues(vals);
        probe.setValue("0");

        for (ColumnExpression value : values) {
            ColumnInfo column = this.fieldSet.findColumn(value.getColumnName());

            // testOnly skips value validation. For date and date-time columns addFilter returns
            // false in test mode, so such columns always fail the probe. IN is tried before EQUAL.
            if (!addFilter(ComparisonOperator.IN, column, probe, (OperatorExpression) child,
                    true)
                    && !addFilter(ComparisonOperator.EQUAL, column, probe, (OperatorExpression) child,
                    true))
                return false;
        }
        return true;
    }

    @Override
    public boolean addOperatorCondition(ComparisonOperator operation,
                                        ConditionValue col, ConditionValue val,
                                        boolean isDefault, SqlExpression child) throws DriverException {
        OperatorExpression operator = (OperatorExpression) child;
        ColumnInfo column = col.getColumn();
        // This path validates the values, so a value that does not parse for the column type
        // raises an error instead of returning false.
        boolean added = addFilter(operation, column, val, operator,
                false);

        // Fallback runs only for read queries in lenient mode. Writes and strict reads just report
        // that the condition was not taken.
        if (!added && this.lenient && !this.modifiesData)
            addFallbackCondition(column, val, child, operator);

        return added;
    }

    private void addFallbackCondition(ColumnInfo column, ConditionValue value,
                                      SqlExpression child, OperatorExpression operation) throws DriverException {
        // For IN over a literal list the condition is reduced to an equality on the first list
        // item, and the list operand is queued as a client-side clause. For example, col IN
        // ('a','b') becomes the server filter col = 'a' when EQUAL is supported. If it is not, the
        // whole condition is queued as well.
        if (operation.getOperator() == ComparisonOperator.IN &&
                operation.getRightOperand() instanceof ListExpression) {
            // Mutates the shared ConditionValue. From here on it is single-valued, so addFilter
            // skips its list-limit check.
            value.setValue(value.getValues().get(0));
            value.setValues((List<String>) null);
            this.clauses.add(new ClauseEntry(operation.getRightOperand(), ClauseType.Where));
            if (!addFilter(ComparisonOperator.EQUAL, column,
                    value, operation, true))
                this.clauses.add(new ClauseEntry(child, ClauseType.Where));
        } else {
            this.clauses.add(new ClauseEntry(child, ClauseType.Where));
        }
    }

    public boolean addFilter(ComparisonOperator operation,
                             ColumnInfo column, ConditionValue value,
                             OperatorExpression childOp, boolean testOnly) throws DriverException {
        // Returns true once a filter is stored, or false when the API cannot express the
        // condition. Values are validated first, except in test mode.
        int fieldType = column.getDataType();
        List<String> dataList = value.getValues();

        if (!testOnly) {
            if (dataList != null)
                for (String data : dataList)
                    validateValue(fieldType, data);
            else
                validateValue(fieldType, value.getValue());
        }

        // Writes may filter only by equality. Reads ask the column metadata for its operator list,
        // which depends on bulk mode.
        String apiOps = this.modifiesData ? "=" : FieldMetadata.getSupportedOperators(column, this.bulk);
        // A NULL value passes only when the right operand is written as a NULL literal.
        boolean allowNull = childOp.getRightOperand() instanceof LiteralExpression
                && ((LiteralExpression) childOp.getRightOperand()).isNullLiteral();

        if (!matchesOperator(apiOps, operation)
                || value.getType() == ConfigReader.ValueType.NULL && !allowNull)
            return false;

        if (dataList != null) {
            // A limit of -1 means no cap on the number of list values. A longer list is refused,
            // so lenient mode sends it to the fallback.
            int fieldLimit = BulkFilterPlanner.getColumnLimit(this.table, column.getName(), this.bulk);
            if (fieldLimit != -1 && dataList.size() > fieldLimit)
                return false;
        }

        // The map key is the API filter name, with the internal name or plain column name as
        // fallback. The FilterCondition itself still stores the plain column name.
        String columnName = FieldMetadata.getFilterName((ColumnMetadata) column, this.bulk);
        if (columnName == null)
            columnName = FieldMetadata.getInternalNameOrDefault(column, column.getName());

        FilterCondition filter = new FilterCondition.Builder().source(childOp)
                .comparison(childOp.getOperator())
                .value(value.getValue())
                .values(dataList).column(column)
                .columnName(column.getName())
                .build();

        // On custom-object tables, values of type code 16 are rewritten to 1/0 and list values are
        // deduplicated, before the filter is stored.
        if (FieldMetadata.isCustomObjectsTable(this.table)) {
            if (filter.getColumn().getDataType() ==
                    16) {
                normalizeBooleanValues(filter);
            }
            removeDuplicateValues(filter);
        }

        // Date (91) and date-time (93) columns become range bound filters instead of a direct
        // filter. In test mode they are refused.
        if (fieldType == 91
                || fieldType == 93) {
            if (testOnly)
                return false;
            addRangeFilter(filter, columnName);
        } else {
            // putFilter replaces any earlier filter under the same key, except for pseudocolumns,
            // which throw.
            putFilter(filter, columnName);
        }
        return true;
    }

    /**
     * Turns a date comparison into one or two inclusive bound filters stored with EQUAL. The value
     * is reformatted as yyyy-MM-dd for date-only columns or as a full timestamp otherwise.
     */
    public void addRangeFilter(FilterCondition filter, String name) throws DriverException {
        boolean dateOnly = filter.getColumn().getDataType() == 91;
        ComparisonOperator comparison = filter.getComparison();
        DateValue dateObj = DateValue.parse(filter.getValue(), dateOnly, true);
        String baseName = null;

        // Equality is split into a lower and an upper bound on the same instant. The recursion
        // changes the comparison on the shared filter object, which ends up as SMALLER_EQUAL.
        if (comparison == ComparisonOperator.EQUAL) {
            filter.setComparison(ComparisonOperator.BIGGER_EQUAL);
            addRangeFilter(filter, name);
            filter.setComparison(ComparisonOperator.SMALLER_EQUAL);
            addRangeFilter(filter, name);
            return;
        }

        if (comparison == ComparisonOperator.BIGGER_EQUAL || comparison == ComparisonOperator.BIGGER) {
            baseName = FieldMetadata.getFilterNameGte(filter.getColumn(), this.bulk);
            // Strict bounds are made inclusive by shifting the value. For a date-only column, col
            // > day D becomes col >= D+1. For date-time the step is one unit, or the column's date
            // granularity in bulk mode.
            if (comparison == ComparisonOperator.BIGGER) {
                if (dateOnly)
                    dateObj.addDays(1);
                else
                    dateObj.addUnits(this.bulk ? (0L + FieldMetadata.getDateGranularity(filter.getColumn()))
                            : 1L);
            }
        } else if (comparison == ComparisonOperator.SMALLER_EQUAL || comparison == ComparisonOperator.SMALLER) {
            baseName = FieldMetadata.getFilterNameLte(filter.getColumn(), this.bulk);
            // Same shift in the other direction: col < D becomes col <= D-1.
            if (comparison == ComparisonOperator.SMALLER) {
                if (dateOnly)
                    dateObj.addDays(-1);
                else
                    dateObj.addUnits(this.bulk ? (0L - FieldMetadata.getDateGranularity(filter.getColumn()))
                            : (0L - 1L));
            }
            // SmartLists upper bounds are moved one unit later, after any strict-bound shift
            // above.
            if (PlatformUtils.equalsIgnoreCase(this.table.getTableName(), "SmartLists"))
                dateObj.addUnits(1L);
        }

        // If a filter already sits under the bare bound name, the new bound is dropped, so the
        // first one kept wins. Pseudocolumns go on to putFilter, which throws on a duplicate key.
        if (hasFilter(baseName) && !FieldMetadata.isPseudoColumn(filter.getColumn()))
            return;

        // A copy is stored so the recursive EQUAL split can reuse the original filter for the
        // second bound.
        FilterCondition copy = new FilterCondition(filter);
        String fullName = PlatformUtils.joinName(baseName, name);
        copy.setComparison(ComparisonOperator.EQUAL);
        if (dateOnly)
            copy.setValue(dateObj.format("yyyy-MM-dd", true));
        else
            copy.setValue(dateObj.format("yyyy-MM-dd'T'HH:mm:ss.fffZ", true));
        putFilter(copy, fullName);
    }

    @Override
    protected void populateUpdates() throws DriverException {
        // Collects assignment values from the statement's columns into updates. Each value must be
        // a literal.
        for (ColumnItem statement : this.query.getColumns()) {
            ConditionValue value = new ConditionValue();
            if (statement.getValueExpression() == null)
                return;

            ConfigReader.readLiteral((LiteralExpression) statement.getValueExpression(), value);

            // NULL assignments are skipped, except on REST API tables, where the null value is
            // kept.
            if (value.rawValue == null && !FieldMetadata.isRestApi(this.table))
                continue;

            ColumnInfo column = this.fieldSet.findColumn(statement.getColumnName());

            // Updating a non-updatable column, or inserting into a non-insertable one, throws an
            // SQL-category error that names the column.
            if (this.query instanceof UpdateStatement
                    && !FieldMetadata.isUpdatable(column))
                throw ExceptionUtils.toException(
                        ErrorMessage.of("Column [{0}] could not be updated. This column is read-only.",
                                column.getName())
                                .withProperty(
                                        "prod.column.qualifier",
                                        ConfigReader.columnQualifier(column))
                                .withCode(393220)
                                .withCategory(ErrorCategory.SQL).toError());

            if (this.query instanceof InsertStatement
                    && !FieldMetadata.isInsertable(column))
                throw ExceptionUtils.toException(
                        ErrorMessage.of("Column [{0}] could not be inserted. This column is read-only.",
                                column.getName())
                                .withProperty(
                                        "prod.column.qualifier",
                                        ConfigReader.columnQualifier(column))
                                .withCode(393220)
                                .withCategory(ErrorCategory.SQL).toError());

            String columnName = FieldMetadata.getInternalNameOrDefault(column, column.getName());

            FilterCondition.Builder filterBuilder = new FilterCondition.Builder()
                    .column(column)
                    .columnName(column.getName())
                    .value(value.rawValue);

            // Date-time values are normalised to the millisecond timestamp pattern and date values
            // to yyyy-MM-dd before they are stored.
            if (column.getDataType() ==
                    93) {
                filterBuilder.value(DateValue.parse(value.rawValue, false, true)
                        .format("yyyy-MM-dd'T'HH:mm:ss.fffZ", true));
            } else if (column.getDataType() ==
                    91) {
                filterBuilder.value(DateValue.parse(value.rawValue, true, true)
                        .format("yyyy-MM-dd", true));
            }

            FilterCondition filter = filterBuilder.build();
            // Keyed by internal name, so two assignments to the same column leave only the later
            // one.
            this.updates.put(columnName, filter);
        }

    }

    /**
     * Flattens updates to name to value strings, then merges certain paired fields into JSON
     * values the API expects.
     */
    public HashMap<String, String> buildParameters() throws HttpException {
        HashMap<String, String> params = new HashMap<String, String>();
        for (String key : PlatformUtils.keysOf(this.updates))
            params.put(key, this.updates.get(key).getValue());

        // folderId plus folderType become one folder JSON object, except on Tokens. parentId plus
        // parentType are merged only when the folder pair does not apply. The paired keys are
        // removed.
        if (params.containsKey("folderId")
                && params.containsKey("folderType")
                && !PlatformUtils.equalsIgnoreCase(this.table.getTableName(), "Tokens")) {
            params.put(
                    "folder",
                    buildIdJson(params.get("folderId"),
                            params.get("folderType")));
            params.remove("folderId");
            params.remove("folderType");
        } else if (params.containsKey("parentId")
                && params.containsKey("parentType")) {
            params.put(
                    "parent",
                    buildIdJson(params.get("parentId"),
                            params.get("parentType")));
            params.remove("parentId");
            params.remove("parentType");
        }

        // knownVisitorType and knownVisitorTemplate become a knownVisitor object, with both values
        // written through JsonPathReader.
        if (params.containsKey("knownVisitorType")
                && params.containsKey("knownVisitorTemplate")) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"type\":");
            JsonPathReader.write(params.get("knownVisitorType"), sb)
                    .append(",\"template\":");
            JsonPathReader.write(params.get("knownVisitorTemplate"), sb)
                    .append("}");
            params.put("knownVisitor", sb.toString());

            params.remove("knownVisitorType");
            params.remove("knownVisitorTemplate");
        }

        // On Programs, comma-separated tag and cost columns are zipped by position into JSON
        // arrays. For example, tagTypes "a,b" with tagValues "x,y" gives
        // [{tagType:a,tagValue:x},{tagType:b,tagValue:y}].
        if (PlatformUtils.equalsIgnoreCase("Programs", this.table.getTableName())) {
            String types = params.get("tagTypes");
            String values = params.get("tagValues");

            List<String> typesArray = ColumnSet.splitCsv(types);
            List<String> valuesArray = ColumnSet.splitCsv(values);

            params.remove("tagTypes");
            params.remove("tagValues");

            // The lists must have equal length, because items are paired by index.
            if (typesArray.size() != valuesArray.size()) {
                throw Messages
                        .error("TagTypes and TagValues value count does not match.");
            }

            JsonBuilder builder = new JsonBuilder();
            builder.setFormatted(false);
            for (int i = 0; i < typesArray.size(); i++) {
                builder.put("/json[" + i + "]/tagType",
                        typesArray.get(i), JsonValueType.TEXT);
                builder.put("/json[" + i + "]/tagValue",
                        valuesArray.get(i), JsonValueType.TEXT);
            }
            params.put("tags", builder.toString());

            String costs = params.get("costs");
            String notes = params.get("costNotes");
            String startDates = params.get("costStartDates");

            List<String> costsArray = ColumnSet.splitCsv(costs);
            List<String> costNotesArray = ColumnSet.splitCsv(notes);
            List<String> costStartDatesArray = ColumnSet
                    .splitCsv(startDates);

            params.remove("costs");
            params.remove("costNotes");
            params.remove("costStartDates");

            if (costsArray.size() != costNotesArray.size()
                    || costNotesArray.size() != costStartDatesArray
                    .size()) {
                throw Messages
                        .error("Costs, CostNotes and CostStartDates value count does not match.");
            }

            JsonBuilder costBuilder = new JsonBuilder();
            costBuilder.setFormatted(false);
            for (int i = 0; i < costsArray.size(); i++) {
                costBuilder.put(
                        "/json[" + i + "]/cost", costsArray.get(i),
                        JsonValueType.TEXT);
                costBuilder.put("/json[" + i + "]/note",
                        costNotesArray.get(i), JsonValueType.TEXT);
                // Start dates are parsed as date-only values. formatValue ignores the timestamp
                // pattern passed for type 91 and always writes yyyy-MM-dd.
                costBuilder.put("/json[" + i + "]/startDate",
                        formatValue(costStartDatesArray.get(i), 91,
                                "yyyy-MM-dd'T'HH:mm:ss.fffZ"), JsonValueType.TEXT);
            }
            params.put("costs", costBuilder.toString());
        }
        return params;
    }

    @Override
    protected void prepareRequest() throws HttpException {
        // Bulk and data-modifying requests are built elsewhere, so url and queryString stay unset.
        if (this.bulk || this.modifiesData) {
            return;
        }

        String apiVersion = FieldMetadata.getApi(this.table);
        this.urlBuilder.base(apiVersion).appendPath(new String[]{"v1"});
        // Order matters: required fields and default filters add, rename or remove filter keys,
        // and template matching below uses the final key set.
        addRequiredFields();
        applyDefaultFilters();
        UrlTemplate urlTemplate = resolveUrlTemplate();
        if (urlTemplate == null) { // lenient: no template takes the filters, so there is no request to prepare
            return;
        }
        // Paging is off when the table disables it or when the chosen template lacks the paging
        // parameter its scheme needs. addPagingParams then adds nothing.
        if (FieldMetadata.isPaginationDisabled(this.table)
                || (this.usesOffset && !urlTemplate
                .isDefinedParam("offset"))
                || (this.usesPageOffset && !urlTemplate
                .isDefinedParam("pageOffset"))) {
            this.finished = true;
        }

        // The template takes filter values by key and returns both the filled path and any
        // leftover parameters.
        UrlBuilder baseParams = urlTemplate.buildParams(getFilterMap());
        this.urlBuilder.append(baseParams.getPath());
        if (!this.usesPageOffset) {
            this.urlBuilder.setParam("_method", "GET");
        }

        addBaseParams(baseParams.getParameters());
        addPagingParams();
        // queryString is built only from queryParams, while page-offset parameters and _method
        // travel on the URL.
        this.queryString = this.queryParams.encodeQuery(true);
        this.url = this.urlBuilder.toString();

    }

    /**
     * Copies template parameters into the query and adds table-specific extras:
     * filterType/filterValues, the projection column list, and the activity type id.
     */
    private void addBaseParams(HashMap<String, String> baseParams) throws DriverException {
        this.queryParams.setParams(baseParams);

        if (FieldMetadata.hasTypeValuesFilterInterface(this.table)) {
            this.queryParams.setParam("filterType",
                    baseParams.get("filterType"));
            this.queryParams.setParam("filterValues",
                    baseParams.get("filterValues"));
        }

        // Tables with a projection parameter get the comma-separated internal names of the
        // selected columns, or of all columns when none are listed.
        String paramsKey = FieldMetadata.getProjectionParam(this.table);
        if (!PlatformUtils.isNullOrEmpty(paramsKey)) {
            List<String> cols = getColumnNames(
                    this.query.getColumns(), this.fieldSet);
            this.queryParams.setParam(paramsKey,
                    PlatformUtils.join(",", cols));
        }

        if (FieldMetadata.isActivitiesTable(this.table)) {
            String activityTypeId = FieldMetadata.getActivityId(this.table);
            if (activityTypeId != null) {
                this.queryParams.setParam("activityTypeIds",
                        activityTypeId);
            }
        }
    }

    /**
     * Exactly one of three paging schemes applies, chosen by the table's API family. Tables using
     * neither offset nor page offset use nextPageToken and batchSize.
     */
    private void addPagingParams() {
        if (isFinished())
            return;

        if (this.usesOffset) {
            this.queryParams.setParam("offset", this.pageToken);
            this.queryParams.setParam("maxReturn",
                    PlatformUtils.intToString(this.pageSize));
        } else if (this.usesPageOffset) {
            this.urlBuilder.setParam("pageOffset",
                    this.pageToken);
            this.urlBuilder.setParam("pageSize",
                    PlatformUtils.intToString(this.pageSize));
        } else {
            this.queryParams.setParam("nextPageToken",
                    this.pageToken);
            this.queryParams.setParam("batchSize",
                    PlatformUtils.intToString(this.pageSize));
        }
    }

    /**
     * Templates are tried in metadata order, and the first whose required params are all filter
     * keys wins. A template with no required params always matches.
     */
    protected UrlTemplate resolveUrlTemplate() throws DriverException {
        String[] templates = FieldMetadata.getPossiblePaths(this.table);
        List<List<String>> templateOptions = new ArrayList<List<String>>();
        for (String option : templates) {
            UrlTemplate template = new UrlTemplate(option);
            templateOptions.add(template.getRequiredParams());
            boolean match = true;
            for (String key : template.getRequiredParams()) {
                if (!hasFilter(key)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return template;
            }
        }
        // Lenient mode returns null, and prepareRequest then builds no request.
        if (this.lenient) {
            return null;
        }

        this.logger
                .log(3, LogCategory.GENERAL,
                        "Could not resolve URL from possible templates. Table: {0} Templates: {1} Condition keys: {2}",
                        this.table.getTableName(), PlatformUtils.joinArray(
                                ",", templates), PlatformUtils.joinArray(",",
                                PlatformUtils.keysOf(this.filters)));
        // The error lists each template's required params as an alternative. For example,
        // templates needing [id] and [name, type] give "(id) OR (name AND type)".
        List<String> queryForms = new ArrayList<String>();
        for (List<String> singleOption : templateOptions)
            queryForms
                    .add("(" + PlatformUtils.join(" AND ", singleOption)
                            + ")");
        String queryString = PlatformUtils.join(" OR ", queryForms);
        throw ExceptionUtils
                .toValidationException(ErrorMessage
                        .of("A required filter is missing for [{0}]. The following filters must be provided {1}. "
                                + "More details available in the log file. If the required filters are provided and "
                                + "you still encounter this error reach out to Acme support.",
                                this.table.getTableName(), queryString)
                        .withCode(393218)
                        .withCategory(ErrorCategory.SQL).toError());
    }

    /**
     * Rewrites filter keys into the shapes some tables' endpoints expect. It must run after the
     * filters are collected and before template matching.
     */
    protected void applyDefaultFilters() throws HttpException {
        if (PlatformUtils
                .equalsIgnoreCase(this.table.getTableName(), "BulkExportJobs")) {
            // BulkExportJobs requires a table filter. Its value is resolved into a path, whose
            // first part becomes tableType and whose optional second part becomes tableName.
            FilterCondition tableFilter = getFilter("table");
            removeFilter("table");
            if (tableFilter == null) {
                throw ExceptionUtils
                        .toValidationException(ErrorMessage
                                .of("The 'Table' filter was not resolved when when querying [BulkExportJobs].")
                                .withProperty("prod.table.qualifier",
                                        ConfigReader.tableQualifier(this.table))
                                .withProperty("exception.required_columns", "Table")
                                .withCode(393218)
                                .withCategory(ErrorCategory.SQL).toError());
            }

            String[] path = BulkExportJob.resolveTablePath(this.context,
                            tableFilter.getValue());

            FilterCondition tableTypeFilter = new FilterCondition(tableFilter);
            tableTypeFilter.setValue(path[0]);
            putFilter(tableTypeFilter, "tableType");

            if (path.length > 1) {
                FilterCondition tableNameFilter = new FilterCondition(tableFilter);
                tableNameFilter.setValue(path[1]);
                putFilter(tableNameFilter, "tableName");
            }
        } else if (this.usesOffset) {
            // On Programs, a folderType of "Program" turns folderId into programId. folderType is
            // removed whenever both filters exist, and other folder types keep folderId.
            if (PlatformUtils.equalsIgnoreCase(this.table.getTableName(), "Programs")) {
                FilterCondition folderIdFilter = getFilter("folderId");
                if (folderIdFilter == null)
                    return;
                FilterCondition folderTypeFilter = getFilter("folderType");
                if (folderTypeFilter == null)
                    return;
                removeFilter("folderType");

                if (PlatformUtils.equalsIgnoreCase(folderTypeFilter.getValue(),
                        "Program")) {
                    putFilter(new FilterCondition(folderIdFilter), "programId");
                    removeFilter("folderId");
                }
            } else if (PlatformUtils.equalsIgnoreCase(this.table.getTableName(), "Tokens")) {
                return;
            } else {
                // parentId/parentType are preferred over folderId/folderType. The pair is merged
                // into one JSON id filter under the column's JSON filter name only when both
                // halves and that name exist. Otherwise the filters are left untouched.
                String idField = hasFilter("parentId") ? "parentId"
                        : "folderId";
                FilterCondition idFilter = getFilter(idField);
                if (idFilter == null)
                    return;
                String jsonFilterName = FieldMetadata.getJsonFilterName(idFilter.getColumn());

                if (PlatformUtils.isNullOrEmpty(jsonFilterName)) {
                    return;
                }
                String typeField = hasFilter("parentType") ? "parentType"
                        : "folderType";
                FilterCondition typeFilter = getFilter(typeField);
                if (typeFilter == null)
                    return;
                removeFilter(idField);
                removeFilter(typeField);
                FilterCondition updatedFilter = new FilterCondition(idFilter);
                updatedFilter.setValue(buildIdJson(idFilter.getValue(), typeFilter.getValue()));
                putFilter(updatedFilter, jsonFilterName);
            }
        } else if (FieldMetadata.hasTypeValuesFilterInterface(this.table)
                && !this.lenient && !this.isSpecialOp) {
            // Picks the first type-value filter in keysOf order. With several candidates only that
            // one is rewritten.
            String[] allFilters = PlatformUtils.keysOf(this.filters);
            String multiName = null;
            FilterCondition multiFilter = null;
            for (String name : allFilters) {
                if (FieldMetadata.isTypeValueFilter(getFilter(name).getColumn())) {
                    multiName = name;
                    multiFilter = getFilter(name);
                    break;
                }
            }

            // These tables need at least one server-side filter. The error lists every column that
            // has any supported operator.
            if (allFilters.length == 0) {
                List<String> requiredFields = new ArrayList<String>();
                for (int i = 0; i < this.fieldSet.columnCount(); i++) {
                    ColumnInfo column = this.fieldSet.getColumn(i);
                    if (!PlatformUtils
                            .isNullOrEmpty(FieldMetadata.getSupportedOperators(column,
                                    this.bulk))) {
                        requiredFields.add(column.getName());
                    }
                }
                throw ExceptionUtils
                        .toValidationException(ErrorMessage
                                .of("The [{0}] {1} requires at least 1 server-side filter to be specified. "
                                        + "Available filters: [{2}]. Please note that the \"OR\" operator is not "
                                        + "supported for this table.",
                                        this.table.getTableName(),
                                        PlatformUtils.lowerCase(this.table.getObjectKind()),
                                        PlatformUtils
                                                .join(", ",
                                                        requiredFields))
                                .withProperty("prod.table.qualifier",
                                        ConfigReader.tableQualifier(this.table))
                                .withProperty("exception.required_columns",
                                        PlatformUtils
                                                .join(",", requiredFields))
                                .withCode(393218)
                                .withCategory(ErrorCategory.SQL).toError());
            }

            // The chosen filter becomes filterType=<its key> plus filterValues=<its value or
            // comma-joined list>, both single-valued.
            if (multiFilter != null) {
                removeFilter(multiName);

                FilterCondition filterType = new FilterCondition(multiFilter);
                filterType.setComparison(ComparisonOperator.EQUAL);
                filterType.setValue(multiName);
                filterType.setValues((List<String>) null);

                putFilter(filterType, "filterType");

                FilterCondition filterValue = new FilterCondition(multiFilter);
                String filterValues = multiFilter.getValue();
                List<String> valueList = multiFilter.getValues();
                if (!ColumnSet.isEmptyList(valueList)) {
                    filterValues = PlatformUtils.join(",", valueList);
                }
                filterValue.setValue(filterValues);
                putFilter(filterValue, "filterValues");
            }
        }
    }

    /**
     * Adds filters that some endpoints always require, before default filters and template
     * matching run.
     */
    public void addRequiredFields() throws HttpException {
        // For lead-change tables the fields filter is replaced by the comma-joined internal names
        // of the chosen lead columns. All lead columns are used when no fields filter was given.
        if (FieldMetadata.isLeadChangesTable(this.table)) {
            ColumnCollection subFieldSet = ConfigReader.loadColumns((SchemaSource) this.context,
                    "leads");
            List<String> effectives = null;
            if (hasFilter("fields")) {
                List<String> fields = ColumnSet
                        .splitCsv(getFilterValue("fields"));
                ItemList<ColumnItem> filteredColumns = new ItemList<ColumnItem>();
                for (String field : fields) {
                    ColumnInfo column = subFieldSet.findColumn(field);
                    filteredColumns.add(new ColumnExpression(column.getName()));
                }

                effectives = getColumnNames(filteredColumns,
                        subFieldSet);
            } else {
                effectives = getColumnNames(null,
                        subFieldSet);
            }

            ColumnInfo fieldColumn = this.fieldSet.findColumn("LeadFields");
            FilterCondition fieldFilter = new FilterCondition.Builder().comparison(ComparisonOperator.EQUAL)
                    .value(PlatformUtils.join(",", effectives))
                    .column(fieldColumn).columnName(fieldColumn.getName()).build();
            removeFilter("fields");
            putFilter(fieldFilter, "fields");
        } else if (PlatformUtils.equalsIgnoreCase(this.table.getTableName(),
                "ProgramMembers")) {
            // ProgramMembers gets reachedSuccess IN true,false unless a type-value filter is
            // already present.
            for (String name : getFilterNames()) {
                if (FieldMetadata.isTypeValueFilter(getFilter(name).getColumn()))
                    return;
            }
            ColumnInfo column = this.fieldSet.findColumn("ReachedSuccess");
            FilterCondition filter = new FilterCondition.Builder()
                    .comparison(ComparisonOperator.IN).value("true,false")
                    .column(column).columnName(column.getName()).build();
            putFilter(filter, "reachedSuccess");
        }
    }

    public JsonBuilder getUpdateBody() throws DriverException {
        return buildUpdateJson(this.updates);
    }

    public JsonBuilder getFilterBody() throws DriverException {
        return buildUpdateJson(this.filters);
    }

    /**
     * Maps selected columns to internal API names. A null or empty selection means every field.
     * Pseudo and mirror columns are left out.
     */
    public static List<String> getColumnNames(ItemList<ColumnItem> columns,
                                              ColumnCollection fields) throws DriverException {
        ColumnCollection selectedFields = new ColumnCollection();
        if (columns == null || columns.isEmpty()) {
            selectedFields = fields;
        } else {
            for (ColumnItem column : columns) {
                selectedFields.addColumn(fields.findColumn(column.getColumnName()));
            }
        }

        List<String> names = new ArrayList<String>();
        for (int i = 0; i < selectedFields.columnCount(); i++) {
            ColumnInfo column = selectedFields.getColumn(i);
            if (FieldMetadata.isPseudoOrMirror(column))
                continue;
            names.add(FieldMetadata.getInternalNameOrDefault(column,
                    column.getName()));
        }

        // The internal item URL column is replaced by id, which is added only if not already
        // listed.
        if (names.contains("cdata_internal_item_url")) {
            names.remove("cdata_internal_item_url");
            if (!names.contains("id"))
                names.add("id");
        }
        return names;
    }

    /**
     * Produces key to string values for URL templates. List values are comma-joined, and columns
     * marked as ignored API params are left out.
     */
    public HashMap<String, String> getFilterMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String fieldName : getFilterNames()) {
            FilterCondition filter = getFilter(fieldName);

            ColumnInfo column = filter.getColumn();
            if (FieldMetadata.isApiParamIgnored(column))
                continue;

            String value = filter.getValue();
            List<String> valueList = filter.getValues();

            if (!ColumnSet.isEmptyList(valueList))
                value = PlatformUtils.join(",", valueList);
            map.put(fieldName, value);
        }
        return map;
    }

    /**
     * Builds a JSON body from the filters. Each value is placed at /json/[filterXPath/]name, and
     * date types are reformatted.
     */
    public JsonBuilder getFilterJson() throws DriverException {
        JsonBuilder builder = new JsonBuilder();
        for (String fieldName : getFilterNames()) {
            FilterCondition filter = getFilter(fieldName);
            ColumnInfo column = filter.getColumn();

            if (FieldMetadata.isApiParamIgnored(column))
                continue;
            String filterXPath = FieldMetadata.getFilterXPath((ColumnMetadata) column);
            String xPath;
            if (filterXPath == null) {
                xPath = "/json/" + fieldName;
            } else {
                xPath = "/json/" + filterXPath + "/" + fieldName;
            }

            String operatorDescriptor = FieldMetadata.getSupportedOperators(column, this.bulk);

            boolean supportsList = PlatformUtils.contains(
                    operatorDescriptor, "IN", true);
            List<String> valueList = filter.getValues();
            // List values become indexed array entries. A single value is also written as element
            // [0] when the operator descriptor contains IN.
            if (valueList != null) {
                int i = 0;
                for (String value : valueList) {
                    builder.put(xPath + "[" + (i++) + "]",
                            formatValue(value, column.getDataType(),
                                    "yyyy-MM-dd'T'HH:mm:ss.fffZ"),
                            ConfigReader.toJsonType(column.getDataType(), JsonValueType.TEXT));
                }
                continue;
            }

            builder.put(
                    xPath + ((supportsList) ? "[0]" : ""),
                    formatValue(filter.getValue(), column.getDataType(),
                            "yyyy-MM-dd'T'HH:mm:ss.fffZ"),
                    ConfigReader.toJsonType(column.getDataType(), JsonValueType.TEXT));
        }
        return builder;
    }

    /**
     * Keeps the first occurrence of each value in order. For example, [a,b,a] becomes [a,b]. A
     * null list is left as is.
     */
    private static void removeDuplicateValues(FilterCondition filter) {
        List<String> values = filter.getValues();
        if (values == null)
            return;

        List<String> deduped = new ArrayList<String>();
        HashSet<String> seen = new HashSet<String>();

        for (String value : values) {
            if (seen.contains(value))
                continue;
            seen.add(value);
            deduped.add(value);
        }

        filter.setValues(deduped);
    }

    /**
     * Rewrites the single value and every list item to "1" or "0" in place, using parseBoolean
     * with false as its second argument.
     */
    private static void normalizeBooleanValues(FilterCondition filter) throws DriverException {
        boolean bool = PlatformUtils.parseBoolean(filter.getValue(),
                false);
        filter.setValue(bool ? "1" : "0");
        List<String> list = filter.getValues();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                bool = PlatformUtils.parseBoolean(list.get(i),
                        false);
                list.set(i, bool ? "1" : "0");
            }
        }
    }

    public Exception getError() {
        return this.error;
    }

    public String getQueryString() {
        return this.queryString;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isBulk() {
        return this.bulk;
    }

    public void setBulk(boolean bulk) {
        this.bulk = bulk;
    }

    public HashMap<String, FilterCondition> getUpdates() {
        return this.updates;
    }

    /**
     * A null or empty operator descriptor means no operator is supported.
     */
    public static boolean matchesOperator(String apiOperators,
                                          ComparisonOperator operator) {
        return !PlatformUtils.isNullOrEmpty(apiOperators)
                && ConfigReader.supportsOperator(apiOperators,
                operator);
    }

    /**
     * Only columns with a request XPath are written. Date-time values use a compact timestamp
     * pattern with a fixed +0000 suffix.
     */
    private static JsonBuilder buildUpdateJson(
            HashMap<String, FilterCondition> inputParams) throws DriverException {
        JsonBuilder childValues = new JsonBuilder();
        String[] names = PlatformUtils.keysOf(inputParams);
        for (String key : names) {
            FilterCondition filter = inputParams.get(key);
            ColumnInfo column = filter.getColumn();
            String xPath = FieldMetadata.getRequestXPath((ColumnMetadata) column);
            if (xPath != null) {
                int inputType = column.getDataType();

                int outputType = ConfigReader.toJsonType(inputType,
                        JsonValueType.TEXT);
                String value = formatValue(filter.getValue(), inputType,
                        "yyyyMMdd'T'HH:mm:ss.fff't+0000'");
                childValues.put(xPath, value, outputType);
            }
        }
        return childValues;
    }

    /**
     * Only types 93 and 91 are reformatted. Type 91 ignores the format argument and always writes
     * yyyy-MM-dd, and any other type returns the value unchanged.
     */
    public static String formatValue(String value, int columnType,
                                     String format) throws DriverException {
        if (columnType == 93) {
            DateValue dateTime = DateValue.parse(value, false,
                    true);
            value = dateTime.format(format, true);
        } else if (columnType == 91) {
            DateValue dateTime = DateValue.parse(value, true,
                    true);
            value = dateTime.format("yyyy-MM-dd", true);
        }
        return value;
    }

    public static String buildIdJson(String id,
                                     String type) {
        // The id is written unquoted and the type quoted. For example, id 12 and type Folder give
        // {"id":12,"type":"Folder"}.
        return "{\"id\":" + id + ",\"type\":\"" + type + "\"}";
    }

    /**
     * Parses the value for its type code and discards the result, so only the parsing itself
     * matters. A null value, or any other type code, is not checked.
     */
    private static void validateValue(int fieldType,
                                      String value) throws DriverException {
        if (value == null)
            return;
        switch (fieldType) {
            case -6:
            case -5:
            case 4:
            case 5:
                PlatformUtils.parseLong(value, (long) 0,
                        PlatformUtils.NUMBER_FORMAT);
                break;
            case 16:
                PlatformUtils.parseBoolean(value, false);
                break;
            case 3:
            case 6:
            case 8:
                PlatformUtils.parseDecimal(value,
                        (BigDecimal) null, PlatformUtils.NUMBER_FORMAT);
                break;
            default:
                break;
        }
    }

    public HashSet<String> getFilterNames() {
        return ColumnSet.copyKeys(this.filters);
    }

    public String[] getFilterKeys(boolean preserveOrder) {
        if (preserveOrder)
            return PlatformUtils.keysOrdered(this.filters, true);
        return PlatformUtils.keysOf(this.filters);
    }

    public boolean hasFilter(String label) {
        // Null-safe: a null label is reported as absent.
        return label != null && this.filters.containsKey(label);
    }

    public FilterCondition getFilter(String key) {
        return key == null ? null : this.filters.get(key);
    }

    /**
     * A null filter or an empty name is ignored. Otherwise a later filter replaces an earlier one
     * under the same name.
     */
    public void putFilter(FilterCondition filter, String name)
            throws DriverException {
        if (filter == null || PlatformUtils.isNullOrEmpty(name))
            return;

        // A pseudocolumn may map to a given name only once. A second condition on it throws an
        // error naming both operators.
        if (this.filters.containsKey(name)
                && FieldMetadata.isPseudoColumn(filter.getColumn())) {
            throw ExceptionUtils.toException(
                    new ErrorInfo.Builder().message("The pseudocolumn {0} cannot be provided multiple times in the query criteria with those operators {1}, {2}. Remove one of the conditions.",
                            ConfigReader.columnQualifier(filter.getColumn()),
                            ConfigReader.operatorText(this.filters.get(name).getSource()
                                    .getOperator()),
                            ConfigReader.operatorText(filter.getSource().getOperator()))
                            .code(393220)
                            .create());
        }

        this.filters.put(name, filter);
    }

    public void removeFilter(String name) {
        if (PlatformUtils.isNullOrEmpty(name))
            return;
        this.filters.remove(name);
    }

    /**
     * Returns null when no filter is stored under the key.
     */
    public String getFilterValue(String key) {
        FilterCondition filter = getFilter(key);
        if (filter == null)
            return null;
        return filter.getValue();
    }
}
