package FenvoZa;

import java.util.ArrayList;
import java.util.List;

public class InPredicatePushdown extends PushdownBase
{
    // cached result set
    private ResultCursor pendingResult;
    // Cached state from row collection
    private boolean rewindRequired, resultCached, enabled, distinctMode;

    // maximum rows allowed
    private int maxRows, rowLimit;

    // Flag to indicate the row limit is fixed and not adjusted by the session
    private boolean hasFixedLimit;

    // collected keys
    private List<DataValue> collected = new ArrayList<DataValue>();

    // //////////////// Data pushdown configuration /////////////////////////////

    /**
     * Collect all new keys in arrival order. This flag is set during plan
     * generation
     */
    private boolean collectAll = false;

    /**
     * Default for collectAll, taken from the target options
     */
    private boolean keepNulls = false;

    /**
     * LimitPushdown instance
     */
    private final LimitPushdown limitPushdown;

    /**
     * Pushes the outer row limit down to the joined select when both selects
     * are unique on the join condition.
     */
    public static class LimitPushdown
    {
        private SelectNode table;

        // uniqueness detector
        private IndexProvider indexProvider;

        // keys to check
        private List<TableRef> keys;

        // Current table indexes
        private FieldDef[] indexes;

        /**
         * Creates the checker for the given plan
         * 
         * @param owner
         * @param keys
         */
        public LimitPushdown(QueryPlan owner, List<TableRef> keys)
        {
            this.table = owner.getRoot().getQuery().getSelect();

            this.indexProvider = owner.getIndexProvider();

            this.keys = keys;
        }

        // does the condition reference anything not covered by a unique index
        private boolean hasNonUniqueRef(Expression condition, boolean source) throws Exception
        {
            // Columns are checked only on the source side. With source false, a bare column counts
            // as unique.
            if (condition instanceof ColumnExpr && source)
            {
                TableRef column = ((ColumnExpr) condition).getTable();

                if (column == null)
                {
                    // A column without a table is resolved only when exactly one key table exists.
                    // Otherwise it is treated as non-unique.
                    if (this.keys.size() != 1)
                        return true;

                    column = this.keys.get(0);
                }

                // Indexes are looked up once and reused for every later column check on this
                // checker. A table with no index information counts as non-unique.
                if (this.indexes == null)
                {
                    this.indexes = this.indexProvider.getIndexes(
                            column.getCatalog(), column.getSchema(), column.getName());

                    if (this.indexes == null)
                        return true;
                }

                // A unique index is defined
                for (FieldDef index : this.indexes)
                {
                    if (index.isUnique())
                    {
                        if (NameUtils.sameName(index.getTableName(), column.getName()) &&
                                NameUtils.sameName(index.getColumnName(), ((ColumnExpr) condition).getColumnName()))
                        {
                            return false;
                        }
                    }
                }

                return true;
            }

            if (condition instanceof ListExpr)
            {
                for (Expression c : ((ListExpr) condition).getItems())
                {
                    if (this.hasNonUniqueRef(c, source))
                        return true;
                }
            }
            else if (condition instanceof BinaryExpr)
            {
                return this.hasNonUniqueRef(((BinaryExpr) condition).getLeft(), source) ||
                        this.hasNonUniqueRef(((BinaryExpr) condition).getRight(), source);
            }
            else if (condition instanceof FunctionExpr)
            {
                // A restricted function fails the check whatever its arguments are.
                if (FunctionRules.isRestricted(((FunctionExpr) condition).getFunctionName()))
                {
                    return true;
                }

                for (Expression c : ((FunctionExpr) condition).getArguments())
                {
                    if (this.hasNonUniqueRef(c, source))
                        return true;
                }
            }
            else if (condition instanceof PairExpr)
            {
                return this.hasNonUniqueRef(((PairExpr) condition).getFirst(), source) ||
                        this.hasNonUniqueRef(((PairExpr) condition).getSecond(), source);
            }
            else if (condition instanceof CompareExpr)
            {
                return this.hasNonUniqueRef(((CompareExpr) condition).getLeft(), source) ||
                        this.hasNonUniqueRef(((CompareExpr) condition).getRight(), source);
            }

            // Literals and other leaf expressions never make a condition non-unique.
            return false;
        }

        // Is the table unique on the columns
        private boolean isUniqueTable(SelectNode table, boolean source) throws Exception
        {
            if (table == null || !(table instanceof SimpleSelect))
                return false;

            if (table.hasSetOperation() || table.hasAggregation())
                return false;

            if (table.getGroupBy() != null && !table.getGroupBy().isEmpty())
            {
                return false;
            }

            if (((SimpleSelect) table).getWindowClause() != null)
            {
                return false;
            }

            // Conditions must only reference unique columns
            for (ConditionExpr condition : table.getConditions())
            {
                if (this.hasNonUniqueRef(condition, source))
                {
                    return false;
                }
            }

            // Check the items for restricted expressions
            for (ClauseItem item : table.getItems())
            {
                // Select items are checked with source false, so only a restricted function in
                // them can fail the check.
                if (this.hasNonUniqueRef(item.getExpression(), false))
                {
                    return false;
                }
            }

            // Exactly one unique key defined
            final KeyList keyList = ((SimpleSelect) table).getUniqueKeys();

            // No unique key, or more than one, also fails the check.
            return keyList != null && keyList.size() == 1;
        }

        public void rewriteLimit(PlanResult node) throws Exception
        {
            final SelectNode curTable = node.getStatement().getQuery().getSelect();

            if (curTable == null)
            {
                return;
            }

            // The pushed-down select must not have a limit of its own
            if (curTable.getLimitClause() != null)
            {
                return;
            }

            if (curTable.getOrderBy() != null)
            {
                return;
            }

            // No limit clause
            if (this.table.getLimitClause() == null)
            {
                return;
            }

            // Only an outer select with an empty item list is rewritten.
            if (!this.table.getItems().isEmpty())
            {
                return;
            }

            // Any unique constraints
            if (!this.isUniqueTable(this.table, false) || !this.isUniqueTable(curTable, true))
            {
                return;
            }

            // Same instance
            if (!NameUtils.sameName(this.table.getTableRef().getName(), curTable.getTableRef().getName()) ||
                    !NameUtils.sameName(this.table.getTableRef().getSchema(), curTable.getTableRef().getSchema()))
            {
                return;
            }

            final ParentNode parent = this.table.getParentNode();

            // Leaf node
            if (parent == null)
            {
                return;
            }

            if (!(parent instanceof JoinNode))
            {
                return;
            }

            // The limit moves only into the select joined directly under the outer select.
            if (((JoinNode) parent).getJoinedSelect() != curTable)
            {
                return;
            }

            // Check the condition
            if (this.hasNonUniqueRef(((JoinNode) parent).getJoinCondition(), true))
            {
                return;
            }

            // A negative count leaves the joined select untouched.
            int rowLimit = this.table.getLimitCount();

            if (rowLimit < 0)
            {
                return;
            }

            // Plus offset limit
            final int offset = this.table.getOffsetCount();

            if (offset > 0)
                rowLimit += offset;

            // The joined select gets the outer limit plus the offset, because the outer select
            // skips the offset rows before it counts. LIMIT 10 OFFSET 5 becomes LIMIT 15 on the
            // joined select.
            curTable.setLimitClause(new LiteralExpr(
                    new Literal(
                            LiteralType.NUMBER,
                            String.valueOf(rowLimit))));
        }
    }

    /**
     * Constructor
     * 
     * @param source
     *            selection result
     * @param prop
     *            property key
     * @param parent
     *            the parent node
     * @param context
     *            {@link QueryContext} instance
     * @param checker
     *            LimitPushdown instance
     */
    InPredicatePushdown(SourceRef source, String prop, KeyPredicate parent,
            boolean forceOnView, PushdownTarget target,
            QueryContext context, LimitPushdown checker) {

        super(source, prop, parent, forceOnView, true, target, context);

        this.limitPushdown = checker;

        this.keepNulls = target.getOptions().isKeepNulls();

        final String keyColumn = this.extractKeyColumn(parent);

        // One single column key attached
        if (keyColumn != null) {
            // A key is registered with the context only when the predicate is on exactly one
            // column.
            context.registerKey(keyColumn, source, this);
        }

        this.rowLimit = target.getOptions().getRowLimit();

        // -1 means no limit. A FilterNode anywhere above the predicate drops the limit and marks
        // it fixed, so the session cannot adjust it later.
        if (this.rowLimit != -1) {
            SortColumn top = parent.getParent();

            while (top != null) {
                // Filtering applied on top of it?
                if (top instanceof FilterNode) {
                    this.rowLimit = -1;
                    this.hasFixedLimit = true;

                    break;
                }

                top = top.getParent();
            }
        }

        // check any catalog level limits
        this.maxRows = this.getLimitFromCatalog(parent);

        // Enable the node
        this.enabled = true;

        // Both DISTINCT_FROM forms enable distinct mode, which keeps NULL keys in the generated
        // lists.
        final ComparisonOperator operator = parent.getOperator();

        // Distinct testing?
        this.distinctMode = operator.equals(ComparisonOperator.DISTINCT_FROM) ||
                operator.equals(ComparisonOperator.NOT_DISTINCT_FROM);
    }

    private String extractKeyColumn(SortColumn parent) {
        if (parent == null) {
            return null;
        }

        final List<ComparisonExpr> conditions = ConditionUtils.collectComparisons(parent);

        // No comparisons at all, or only ignorable ones, give null.
        if (conditions.size() == 0)
            return null;

        String keyColumn = null;
        String columnName;

        for (ComparisonExpr pred : conditions) {
            if (pred.isIgnorable()) {
                continue;
            }

            if (keyColumn == null) {
                keyColumn = pred.getColumn().getName();
            } else {
                // Only allow one key value
                columnName = pred.getColumn().getName();

                // A second non-ignorable column name means the key spans several columns, so no
                // key is reported. Names are compared with NameUtils.sameName.
                if (!NameUtils.sameName(keyColumn, columnName)) {
                    return null;
                }
            }
        }

        return keyColumn;
    }

    // Check any limits applied on catalog level
    private int getLimitFromCatalog(SortColumn parent) {
        // Only a KeyPredicate parent can carry a catalog limit. Anything else yields -1, the same
        // as a catalog entry that is not restricting.
        final Object column = (parent instanceof KeyPredicate) ? this.getSession().getCatalog()
                .lookup(((KeyPredicate) parent).getKey()) : null;

        int returnValue = -1;

        if (column instanceof SlicingMode &&
                ((SlicingMode) column).isRestricting()) {
            // The hint
            returnValue = ((SlicingMode) column).getLimit();
        }

        return returnValue;
    }

    /**
     * Set the correct limit value
     * 
     * @param result
     *            Result to fetch the initial rows and determine the correct
     *            limit value
     * @throws Exception
     */
    private boolean resolveLimit(final ResultCursor result) throws Exception {
        // Should we identify the limit value being used?
        if (this.rowLimit == -2) {
            // A limit of -2 is resolved once, from the first result: the counted rows, but never
            // fewer than maxRows. With maxRows 10, a count of 3 gives 10 and a count of 50 gives
            // 50. A count of zero, which countRows also returns when the count is unknown, means
            // no limit (-1).
            final int rows = InPredicatePushdown.countRows(result);

            // No rows?
            if (rows <= 0) {
                this.rowLimit = -1;
            } else {
                // Use the largest of it
                this.rowLimit = rows < this.maxRows ? this.maxRows : rows;
            }
        }

        // This always returns true, so advanceResult depends only on result.next().
        return true;
    }

    /**
     * @return the distinctMode
     */
    protected boolean isDistinct() {
        return this.distinctMode;
    }

    /**
     * @return the limit pushdown
     */
    protected LimitPushdown getLimitPushdown() {
        return this.limitPushdown;
    }

    @Override
    public void initialize(QueryContext context) throws Exception {
        super.initialize(context);
    }

    @Override
    protected PlanNode createChild(SourceRef source,
            String propKey, SortColumn condition, boolean forceOnView,
            PushdownTarget target, QueryContext context) {

        // Direct nested
        return new InPredicatePushdown(source, propKey,
                (KeyPredicate) condition, forceOnView, target, context,
                this.limitPushdown);
    }

    @Override
    protected boolean isSingleRow(final ResultCursor result) throws Exception {
        return result.getRowCount() == 1;
    }

    @Override
    protected boolean canUseCache(boolean forUpdate) {
        // The cache is used only for update, and only while nothing is cached and no rewind is
        // pending.
        return forUpdate && !this.resultCached && !this.rewindRequired;
    }

    @Override
    protected PlanResult createPlan(SelectNode top, ExecutionMode mode) throws Exception {
        final PlanResult result = super.createPlan(top, mode);

        // Rewrite any limit clause if possible
        this.limitPushdown.rewriteLimit(result);

        // Escalate to enable this if requested
        this.collectAll = this.keepNulls;

        // collectAll restarts from keepNulls on each plan. It is also set when this connection
        // property names the base table. A property value that is not a String counts as unset.
        final Object v = this.getSession().getConnection().getProperties()
                .get("TableWithNativeOrderForSlicingKeys");

        final String orderedTable = (v instanceof String) ? (String) v : null;

        // No table configured with a native key order
        if (NameUtils.isEmpty(orderedTable)) {
            return result;
        }

        final TableRef baseTable = result.getStatement().getQuery().getBaseSelect().getTableRef();

        if (baseTable == null) {
            return result;
        }

        // The configured name is compared with getReferenceName of the base table.
        this.collectAll = this.collectAll
                || NameUtils.sameName(orderedTable, baseTable.getReferenceName());

        return result;
    }

    @Override
    protected ResultCursor getResult(boolean forUpdate, int dynamic)
            throws Exception {
        // We have an result?
        return this.pendingResult != null ? this.pendingResult : super
                .getResult(forUpdate, dynamic);
    }

    protected boolean advanceResult(final ResultCursor result)
            throws Exception {
        // The finally block runs on every call, also when a pending result is reused or next()
        // throws. So the session adjusts the limit each time unless hasFixedLimit is set.
        try {
            // nothing to advance on cached item
            return this.pendingResult != null ||
                    // Validate the limit value
                    (result.next() && this.resolveLimit(result));
        } finally {
            // Unless the limit was fixed
            if (!this.hasFixedLimit) {
                // Let the session adjust the maximum fetches
                this.rowLimit = this.getSession().adjustRowLimit(this.rowLimit);
            }
        }
    }

    /**
     * The limit only applies after disable(). The constructor sets enabled, so by default every
     * row is read. A limit of 0 or below never stops the loop.
     */
    protected boolean hasMoreRows(int rowCount) {
        // No limit when enabled, or else apply available fetch limit
        return this.enabled || this.rowLimit <= 0 || rowCount < this.rowLimit;
    }

    protected void setResult(boolean hasNext, final ResultCursor result) {
        // rewindRequired is set only when no result was pending and the cursor ran out. A result
        // stopped by the row limit with rows still left is kept in pendingResult, and getResult
        // hands it back.
        this.rewindRequired = this.pendingResult == null && !hasNext;

        // We had movement
        this.pendingResult = hasNext ? result : null;
        this.resultCached = true;
    }

    @Override
    protected DataValue collectRows(final ResultCursor result) throws Exception {
        if (result == null) {
            return null;
        }

        // Only the first column is read, and its type is used for every row's value.
        final int type = result.getColumns()[0].getType();

        // Collect the value
        final ValueSet values = new ValueSet(type, this.getSession());

        int rowCount = 0;
        boolean hasNext;

        // Read the first column of each row
        for (
        // Setup limit values
        hasNext = this.advanceResult(result); hasNext &&
        // Maximum rows (if provided)
                this.hasMoreRows(rowCount); hasNext = result.next()) {
            ++rowCount;

            // One column
            Object value = result.getValue(0);

            // Copy the value
            final ScalarValue k = new ScalarValue(value, type,
                    this.getSession().getValueContext());

            // Record it
            if (values.add(k) && this.collectAll) {
                // Only keys for which add returns true are recorded, so collected keeps
                // first-arrival order without repeats.
                this.collected.add(k);
            }
        }

        // Rewind support
        this.setResult(hasNext, result);

        return values;
    }

    /**
     * @return TRUE if a result is still pending (result not fully consumed)
     */
    @Override
    public boolean hasCachedResult() {
        return this.pendingResult != null;
    }

    /**
     * Prepare to re-read or reset result instance
     * 
     * @param releaseResult
     *            set to TRUE to release the result; otherwise only the cache
     *            is reset.
     * @return return hasResult state
     */
    public boolean reset(boolean releaseResult) {
        // Reset any pending data
        this.resultCached = false;

        // Release the result instance
        if (releaseResult) {
            // reset(true) always reports true after dropping the result. reset(false) only clears
            // the cached flag and reports whether a result is still pending.
            if (this.pendingResult != null) {
                try {
                    this.pendingResult.close();
                } catch (Exception ex) { }
            }
            this.pendingResult = null;

            return true;
        }

        // Still data to process
        return this.hasCachedResult();
    }

    public String toSqlString(boolean forUpdate)
            throws Exception {
        // Form the SQL string
        return this.buildInClause(forUpdate);
    }

    /**
     * Return converted key to equality list
     * 
     * @param forUpdate
     *            TRUE is select for update
     * @return equality items
     * @throws Exception
     */
    public List<ComparisonExpr[]> buildSelectList(boolean forUpdate)
            throws Exception {
        return this.buildEqualityList(forUpdate);
    }

    /**
     * Return converted key to selectItems
     * 
     * @param forUpdate
     *            TRUE is select for update
     * @return selection list [ values ...]
     * @throws Exception
     */
    public List<Expression[]> getSelectList(boolean forUpdate)
            throws Exception {
        ValueSet values;

        try {
            // Collect the value
            values = (ValueSet) this
                    .collectValues(forUpdate);

            // A null or empty value set gives null, not an empty list. The finally block clears
            // collected even on failure, so the next collection starts empty.
            return values == null || values.size() == 0 ? null : this
                    .convert(values);
        } finally {
            // Reset values
            this.collected.clear();
        }
    }

    protected List<Expression[]> convert(final DataValue values)
            throws Exception {
        final List<Expression[]> result = new ArrayList<Expression[]>();

        // With collectAll, the arrival-ordered collected list is serialized instead of the set's
        // own order. NULL keys are dropped unless distinct mode is on.
        final ValueSet valueList = (ValueSet) values;

        // Serialize the collected value
        for (final DataValue key : this.collectAll ? this.collected : valueList.keySet()) {
            // Ignore the NULL value
            if (key.isNull() && !this.isDistinct()) {
                continue;
            }

            // Ask for string representation
            final String value = this.getSession()
                    .getFormatter(false)
                    .format(key.getValue());

            // Add it to the select list
            result.add(
                    new Expression[] {
                            new LiteralExpr(
                                    new Literal(
                                            LiteralType.STRING,
                                            value))
                    });
        }

        return result;
    }

    /**
     * Return converted key to SQL string
     * 
     * @param forUpdate
     *            TRUE is select for update
     * @return SQL string
     * @throws Exception
     */
    protected String buildInClause(boolean forUpdate)
            throws Exception {
        // Get collected values
        final ValueSet valueList = (ValueSet) this
                .collectValues(forUpdate);

        if (valueList == null || valueList.size() == 0) {
            return null;
        }

        final StringBuilder sb = new StringBuilder();

        // Any operator other than IN and NOT_DISTINCT_FROM produces IS DISTINCT FROM.
        final ComparisonOperator operator = ((KeyPredicate) getCondition())
                .getOperator();

        // Form the IN or DISTINCT clause
        sb.append(operator.equals(ComparisonOperator.IN) ? "IN (" : operator.equals(ComparisonOperator.NOT_DISTINCT_FROM) ? "IS NOT DISTINCT FROM ("
                : "IS DISTINCT FROM (");

        // Store the length
        final int len = sb.length();

        // len marks the end of the prefix, so an unchanged length afterwards means no value was
        // written. Keys a, NULL and it's under IN give IN ('a','it''s'). Only NULL under IN gives
        // null.
        boolean needsComma = false;

        String value;

        // Serialize the collected value
        for (final DataValue key : valueList.keySet()) {
            // Has null value, add null
            if (key.isNull()) {
                // NULL is written only in distinct mode. Under IN it is dropped.
                if (this.isDistinct()) {
                    sb.append(needsComma ? ",NULL" : "NULL");

                    needsComma = true;
                }

                continue;
            }

            // Ask for string representation
            value = this.getSession().getFormatter(false).format(key.getValue());

            // Add quoted value
            if (value != null) {
                // Single quotes are doubled inside the literal, so it's becomes 'it''s'. A value
                // the formatter returns as null is skipped.
                sb.append(needsComma ? ",'" : "'")
                        .append(value
                                .replace("'", "''"))
                        .append("'");

                // One value has been handled
                needsComma = true;
            }
        }

        // Empty list
        if (sb.length() == len) {
            return null;
        }

        // End the statement
        sb.append(")");

        // Return generated string
        return sb.toString();
    }

    /**
     * Return converted key to equality list
     * 
     * @param forUpdate
     *            TRUE is select for update
     * @return Left side to right side column equality items
     * @throws Exception
     */
    protected List<ComparisonExpr[]> buildEqualityList(boolean forUpdate)
            throws Exception {
        // Get collected values
        final ValueSet valueList = (ValueSet) this
                .collectValues(forUpdate);

        if (valueList == null || valueList.size() == 0) {
            return null;
        }

        final List<ComparisonExpr[]> result = new ArrayList<ComparisonExpr[]>();

        // Serialize the collected value
        for (final DataValue key : valueList.keySet()) {
            // Ignore this value
            if (key.isNull()) {
                // NULL keys never produce an equality. If only NULLs were collected, the result is
                // null, the same as for an empty set.
                continue;
            }

            // Ask for string representation
            final String value = this.getSession()
                    .getFormatter(false)
                    .format(key.getValue());

            // Form the value part
            final LiteralExpr valueEqualities = new LiteralExpr(
                    new Literal(
                            LiteralType.STRING,
                            value));

            // Equality form the value part
            final EqualityExpr comparison = new EqualityExpr(
                    valueEqualities,
                    this.getCondition(),
                    this.getOperator());

            // Bind to this node's session
            comparison.setSession(this.getSession());

            // Add it to the select list
            result.add(new ComparisonExpr[] { comparison });
        }

        return result.isEmpty() ? null : result;
    }

    @Override
    public boolean isSameNode(Object parent) {
        // This matches the source itself or, when the source is a SourceRef, the target it points
        // to. Both comparisons are by identity.
        return this.getSource() == parent ||
                (this.getSource() instanceof SourceRef &&
                ((SourceRef) this.getSource()).getTarget() == parent);
    }

    /**
     * Disable row limitation
     */
    public void enable() {
        this.enabled = true;
    }

    /**
     * Enable row limitation
     */
    public void disable() {
        this.enabled = false;
    }

    @Override
    public void process() throws Exception {
        // While a result is pending, process does nothing. resetResult closes the result first so
        // that the recompute runs.
        if (this.pendingResult != null) {
            return;
        }

        super.process();
    }

    public void resetResult() throws Exception {
        if (this.pendingResult != null) {
            try {
                // A failure to close is ignored, and the reference is still dropped.
                this.pendingResult.close();
            } catch (Exception ex) { }

            this.pendingResult = null;
        }

        // Do a logical recompute
        this.process();
    }

    /**
     * Get the row count of a result, 0 if it is not known
     * 
     * @param res
     *            Result to count
     * @return Rows in the result
     * @throws Exception
     */
    public static int countRows(ResultCursor res) throws Exception {
        // Get all rows
        int allRows = 0;

        if (res instanceof CountingCursor) {
            allRows = ((CountingCursor) res)
                    .getTotalRows();
        } else if (res instanceof BufferedCursor) {
            // A buffered wrapper around a counting cursor reports the delegate's total, not the
            // rows fetched so far. Any other cursor type counts as 0.
            if (res instanceof WrappedCursor &&
                ((WrappedCursor) res)
                        .getDelegate() instanceof CountingCursor) {
                allRows = InPredicatePushdown
                        .countRows(((WrappedCursor) res).getDelegate());
            } else {
                allRows = ((BufferedCursor) res)
                        .getFetchedRows();
            }
        }

        return allRows;
    }
}
