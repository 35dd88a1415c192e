package FenvoZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Per-session execution runtime for query operators.
 *
 * <p>This class bundles the ambient state that query operators need while executing, including
 * parameters, row-set creation, cache access, thread pools, attributes, callback wiring, and
 * helper logic for sequential listener coordination.</p>
 */
public class QueryContext implements FullContext {

  /**
   * Emits a formatted error to the provided output sink when present.
   *
   * @param errorCode error code to report
   * @param message message payload
   * @param out output sink
   */
  public static void emit(int errorCode, MessageArgs message, ErrorSink out)
  {
    // With a null sink the error is silently dropped.
    if (out != null)
      out.report(errorCode, Messages.INSTANCE.get("EM"), message);
  }

  private final CompileContext context;
  private final QuerySession session;
  private final ParameterList parameters;
  private final int threads;
  private final RuleSet rules;
  private final QuerySchema schema;
  private final boolean useRsbTime;
  private boolean flag;
  private final CallbackSet callbacks;
  private final ServerContext config;
  private final ResultCache primaryCache;
  private final ResultCache secondaryCache;
  private final boolean caseSensitive;
  private final Hashtable<String, Object> attributes = new Hashtable<>();

  private ThreadPool primaryPool, secondaryPool;
  private Interpolator curve;
  private long lastTimestamp;
  private double averageDuration = -1;
  /**
   * Creates a query context for one active session execution scope.
   *
   * @param context execution compile context
   * @param threads default thread count
   * @param session active session state
   */
  public QueryContext(CompileContext context, int threads, QuerySession session)
  {
    this.context = context;
    this.session = session;
    parameters = context.getParameters();
    this.threads = threads;
    rules = context.getRules();
    schema = context.getSchema();
    callbacks = new ContextCallbacks.Handler(this);
    config = (ServerContext)context.getConfig();
    useRsbTime = config.getBoolean(ConfigOption.UseRSBTime, false);
    caseSensitive = NameCompare.matches(config.getProperty("QueryEngineMode"), "CaseSensitive");
    primaryCache = new PooledResultCache(config.getPrimaryPoolFactory());
    secondaryCache = new PooledResultCache(config.getSecondaryPoolFactory());
  }

  /**
   * The first call reports 1000 ms because there is no earlier timestamp. The finally block moves
   * the reference point on every call, including calls made from touch.
   */
  private long elapsedSinceLast()
  {
    long ts = System.currentTimeMillis();
    try
    {
      return lastTimestamp == 0 ? 1000L : (ts - lastTimestamp);
    }
    finally
    {
      lastTimestamp = ts;
    }
  }

  /**
   * An estimate of zero or less falls back to threads. When the result equals threads and reset is
   * set, a random 1 to core-count is added. Example: threads 4 on 8 cores gives 5 to 12, and the
   * result is never below 1.
   */
  private int computeThreads(int interpolatedVal, int threads, boolean reset)
  {
    if (interpolatedVal <= 0)
      interpolatedVal = threads;

    if (interpolatedVal == threads && reset)
    {
      int procCount = Runtime.getRuntime().availableProcessors();
      long seed = System.currentTimeMillis();
      // add a random number between 1 and # of cores that is different each time this is called
      interpolatedVal += new Random(seed).nextInt(procCount) + 1;
    }
    return Math.max(interpolatedVal, 1);
  }

  /**
  * @return The server's configuration.
  */
  @Override
  public ServerContext getConfig()
  {
    return config;
  }

  /** {@inheritDoc} */
  @Override
  public RowBuffer createBuffer() throws Exception
  {
    // getRowSetSettings dereferences session, so it is only called when a session exists.
    RowSetSettings cfg = session != null ? getRowSetSettings() : null;
    boolean spill = cfg != null && cfg.isDiskBuffered();

    // Setting RowSetBuffer=Disk on the server forces spilling even when the session does not ask
    // for it, and DEFAULT then supplies the path and row limit.
    if (!spill && config != null && TextUtil.equalsIgnoreCase(config.getProperty("RowSetBuffer"), "Disk"))
    {
      spill = true;
      if (cfg == null)
        cfg = RowSetSettings.DEFAULT;
    }

    // A null return means no disk buffer is used.
    if (!spill)
      return null;

    if (config != null)
      Diagnostics.log(config, 0x8000, "buffering rowset data to disk");

    RowSerializer psr = new RowSerializer();
    // An encrypted buffer gets a fresh 32-byte random key each time one is created.
    byte[] secretKey = cfg.isEncrypted() ? Diagnostics.randomBytes(32) : null;
    BufferFile bf = new BufferFile(cfg.getBufferPath(), secretKey);
    return new DiskRowBuffer(psr, bf, cfg.getMemoryRows());
  }

  /** {@inheritDoc} */
  @Override
  public RowCollection<RowKey, RowValue> createRowSet(int maxRows, ColumnNames names)
    throws Exception
  {
    RowSetSettings cfg = (session != null) ? getRowSetSettings() : null;
    
    boolean spill = (cfg != null) && cfg.isDiskBuffered();
    boolean aliasStore = false;
    
    if (!spill && config != null && TextUtil.equalsIgnoreCase(config.getProperty("RowSetBuffer"), "Disk"))
    {
      spill = true;
      // The AliasSorter wrapper is used only when spilling was forced by server configuration.
      aliasStore = true;
      if (cfg == null)
        cfg = RowSetSettings.DEFAULT;
    }
    
    if (spill)
    {
      int spillThreshold = cfg.getMemoryRows();
      // Spilling happens only when the row set is unbounded or maxRows exceeds twice the memory
      // rows. Example: with 1000 memory rows, 1500 stays bounded in memory and 2500 spills.
      if (maxRows <= 0 || maxRows > (spillThreshold * 2))
      {
        if (config != null)
          Diagnostics.log(config, 0x8000, "buffering rowset data to disk");
        
        SpillSorter spillSort = new SpillSorter(this, cfg.getBufferPath(), spillThreshold, cfg.isEncrypted(), names);
        Sorter sort = aliasStore ? new AliasSorter(spillSort) : spillSort;
        return new SpillRowCollection(new RowFactory(), sort, maxRows);
      }
    }
    if (maxRows > 0)
      return new BoundedRowCollection<>(this, maxRows);
    else
    {
      // An unbounded in-memory set is a GroupMap when the settings are grouped, and otherwise a
      // RowList.
      RowSetSettings settings = session != null ? getRowSetSettings() : RowSetSettings.DEFAULT;
      if ((settings != null) && settings.isGrouped())
        return new GroupMap<>(this);
      else
        return new RowList<>(this);
    }
  }

  /** {@inheritDoc} */
  @Override
  public ThreadPool getPool(boolean main)
  {
    if (main)
    {
      // Each pool is created on first request and then reused for the life of this context.
      if (primaryPool == null)
        primaryPool = config.getPrimaryPoolFactory().createPool();
      return primaryPool;
    }
    if (secondaryPool == null)
      secondaryPool = config.getSecondaryPoolFactory().createPool();
    return secondaryPool;
  }

  /** {@inheritDoc} */
  @Override
  public ResultCache getCache(boolean main)
  {
    return main ? primaryCache : secondaryCache;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isRsbTime()
  {
    return useRsbTime;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isFlagged()
  {
    return flag;
  }

  /** {@inheritDoc} */
  @Override
  public void setFlag(boolean flag)
  {
    this.flag = flag;
  }

  /** {@inheritDoc} */
  @Override
  public Hashtable<String, Object> getAttributes()
  {
    return attributes;
  }

  /**
   * Listeners are kept in the order their sources were first added. Re-adding a source replaces
   * its listener but keeps its place.
   */
  class ListenerGroup
  {
    private Hashtable<EventSource, InPredicatePushdown> pending;
    private List<EventSource> order = new ArrayList<>();

    private ListenerGroup()
    {
      pending = new Hashtable<>();
    }

    public void add(EventSource source, InPredicatePushdown listener)
    {
      if (!pending.containsKey(source))
        order.add(source);
      pending.put(source, listener);
    }

    /**
     * Advances like an odometer: if the listener at index cannot step, the next one is advanced
     * and this one restarts. It returns false only when every listener from index onward is
     * exhausted.
     */
    public boolean tryAdvance(int index)
    {
      if (index >= order.size())
        return false;

      EventSource source = order.get(index);
      InPredicatePushdown lt = pending.get(source);
      if (lt.reset(false)) // see if we can advance
        return true;
      if (tryAdvance(index + 1)) // no - try advancing the next listener
      {
        lt.reset(true); // loop back to this listener
        return true;
      }
      return false;
    }

    public boolean hasPending()
    {
      Iterator<EventSource> e = order.iterator();
      while (e.hasNext())
      {
        // Check for pending events that the listener cannot advance beyond
        EventSource source = e.next();
        InPredicatePushdown lt = pending.get(source);
        if (lt.hasCachedResult())
          return true;
      }
      return false;
    }

    public void commitAll()
      throws Exception
    {
      Iterator<EventSource> e = order.iterator();
      while (e.hasNext())
      {
        EventSource source = e.next();
        pending.get(source).resetResult();
      }
    }
  }

  private Hashtable<String, ListenerGroup> listenerGroups;

  /** {@inheritDoc} */
  @Override
  public void addListener(String name, EventSource source, InPredicatePushdown listener)
  {
    if (listenerGroups == null)
      listenerGroups = new Hashtable<>();

    // Group names ignore case, and null is the same group as "".
    name = name == null ? "" : name.toLowerCase();
    ListenerGroup group;
    if (listenerGroups.containsKey(name))
      group = listenerGroups.get(name);
    else
    {
      group = new ListenerGroup();
      listenerGroups.put(name, group);
    }

    group.add(source, listener);
  }

  /** {@inheritDoc} */
  @Override
  public boolean tryAdvance(String name)
    throws Exception
  {
    if (listenerGroups == null)
      return false;
    
    name = name == null ? "" : name.toLowerCase();
    if (!listenerGroups.containsKey(name))
      return false;

    ListenerGroup group = listenerGroups.get(name);
    if (group != null)
    {
      if (group.tryAdvance(0))
        return true;
      // When no listener can advance, every result is cleared before false is returned.
      group.commitAll();
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasPending(String name)
  {
    if (listenerGroups == null)
      return false;
    
    name = name == null ? "" : name.toLowerCase();
    return listenerGroups.containsKey(name) && listenerGroups.get(name).hasPending();
  }

  /** {@inheritDoc} */
  @Override
  public void commitListeners(String name)
    throws Exception
  {
    if (listenerGroups == null)
      return;
    
    name = name == null ? "" : name.toLowerCase();
    if (!listenerGroups.containsKey(name))
      return;

    listenerGroups.get(name).commitAll();
  }

  /** {@inheritDoc} */
  @Override
  public CallbackSet getCallbacks()
  {
    return callbacks;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isCaseInsensitive()
  {
    return !caseSensitive;
  }

  /**
   * @return The current session or <code>null</code> if not in the context of a session
   */
  @Override
  public QuerySession getSession()
  {
    return session;
  }

  /**
   * @return The collection of parameters, which may be <code>null</code>
   */
  @Override
  public ParameterList getParameters()
  {
    return parameters;
  }

  /**
   * @return The number of threads to use or 0 for no threads
   */
  @Override
  public int getResolvedThreads()
  {
    // Zero, special and explicit thread counts are returned unchanged. The default count drops to
    // 0 for TOP, DISTINCT, HAVING, ORDER BY, GROUP BY or any aggregate column.
    if (threads == 0 || ThreadMode.isSpecial(threads))
      return threads;
    if (!ThreadMode.isDefault(threads))
      return threads;
    // we're using the default thread count
    SelectQuery qry = context.getStatement().getCompiled().getQuery();
    if (qry.getTop() != null || qry.isDistinct() || qry.hasHaving() || qry.getOrderBy().size() > 0 || qry.getGroupBy().size() > 0)
      return 0;
    Iterator<QueryColumn> i = qry.getColumns().iterator();
    while (i.hasNext())
    {
      QueryColumn acol = i.next();
      if (acol instanceof FunctionColumn && Aggregates.isAggregate(acol.getExpression()))
        return 0; // aggregates run without threads
    }
    return threads;
  }

  /** {@inheritDoc} */
  @Override
  public RuleSet getRules()
  {
    return rules;
  }

  /**
   * @return The session-specific cache for storing and retrieving field information on objects.
   */
  @Override
  public FieldMetadataCache getFieldCache()
  {
    // This requires a non-null session.
    return session.getFieldCache();
  }

  /**
   * @return The current RowSetSettings.  Session can be null
   * so test for that when calling this method.
   */
  @Override
  public RowSetSettings getRowSetSettings()
  {
    return session.getRowSetSettings();
  }

  /**
   * @return The execution context for the session.
   */
  @Override
  public CompileContext getContext()
  {
    return context;
  }

  /** {@inheritDoc} */
  @Override
  public QuerySchema getSchema()
  {
    return schema;
  }

  /** {@inheritDoc} */
  @Override
  public QueryParameter getParameter(String name)
    throws Exception
  {
    ParameterList parms = getParameters();
    if (parms != null && !parms.isEmpty())
    {
      // A leading '@' is stripped, and so is '?' when more follows, so "@id" matches "id" while a
      // bare "?" is kept.
      if (name.charAt(0) == '@' || (name.charAt(0) == '?' && name.length() > 1))
        name = name.substring(1);
      Iterator<QueryParameter> i = (Iterator<QueryParameter>) (Iterator<?>) parms.iterator();
      while (i.hasNext())
      {
        QueryParameter parm = i.next();
        String pname = parm.getName();
        if (pname.charAt(0) == '@' || (pname.charAt(0) == '?' && pname.length() > 1))
          pname = pname.substring(1);
        if (NameCompare.matches(name, pname))
          return parm;
      }
      // A non-empty list without a match is an error. With no parameters, special thread modes get
      // a VARCHAR "0" instead of an error.
      throw Errors.wrap(new ErrorInfo(ErrorCategory.STMT, "Parameter '" + name + "' not found"));
    }
    if (ThreadMode.isSpecial(threads))
      return new QueryParameter(name, Types.VARCHAR, "0");
    throw Errors.wrap(new ErrorInfo(ErrorCategory.STMT, "Parameters not assigned"));
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSameField(FieldReference field1, FieldReference field2)
  {
    // Fields match only when both belong to a table, the table names match, neither field is
    // computed and the session also judges them the same.
    return (field1.getTable() != null && field2.getTable() != null) &&
      NameCompare.matches(field1.getTable().getName(), field2.getTable().getName()
        ) && !field1.isComputed() && !field2.isComputed() &&
          session.compareFields(field1.getTable(), field1.getField(), field2.getField());
  }

  private int ceilingEstimate(double avg, double slicing) throws Exception
  {
    return (int)Math.ceil(curve.estimate(avg, new double[]{slicing})[0]);
  }

  /** {@inheritDoc} */
  @Override
  public int resolveThreads(int slicing) throws Exception
  {
    RowSetSettings rs = session != null ? getRowSetSettings() : RowSetSettings.DEFAULT;
    // Without adaptive threads the slicing factor is used as the thread count.
    if (!rs.isAdaptiveThreads())
      return slicing;

    if (curve == null)
    {
      // create 1st degree curve for interpolating threads from avg duration/slicing factor
      curve = new Interpolator(1, 2);

      int threadCount;
      // The first call fits the curve through one point and returns slicing. Example on 8 cores:
      // slicing 20 fits 25 and slicing 4 fits 8.
      if (slicing >= Runtime.getRuntime().availableProcessors() * 2)
        threadCount = slicing + Math.max(1, slicing / 4);
      else
        threadCount = slicing * 2;

      double[][] points = new double[][]
      {
        {slicing, threadCount}
      };
      curve.fit(points);
      return computeThreads(slicing, slicing, false);
    }
    // Later calls estimate from averageDuration, which is still -1 if no duration has been
    // recorded yet.
    return computeThreads(ceilingEstimate(averageDuration, slicing), slicing, true);
  }

  /** {@inheritDoc} */
  @Override
  public void touch()
  {
    elapsedSinceLast();
  }

  /** {@inheritDoc} */
  @Override
  public void recordDuration(int rowCount)
  {
    long elapsed = elapsedSinceLast();

    // milliseconds per row since the last call
    double msPerRow = ((double)elapsed) / Math.max(1, rowCount);

    // If we don't have an average yet just use this timing
    if (averageDuration < 0)
      averageDuration = msPerRow;
    else
      // Factor the history into the new average
      averageDuration = (msPerRow * .8d) + (averageDuration * .2d);
  }
}
