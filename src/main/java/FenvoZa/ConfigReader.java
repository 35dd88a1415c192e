package FenvoZa;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Reads connection settings for requests; takes the OAuth access token from the identity service when none is given.
 */
public class ConfigReader {
   public static HttpRequest createRequest(ConnectionConfig config) {
      // Timeout is 300 unless the property gives another number.
      HttpRequest req = new HttpRequest(Settings.parseInt(config.getProperty("Timeout"), 300));
      String agent = config.getProperty("UserAgent");
      if (!PlatformUtils.isEmpty(agent)) {
         req.setHeader("User-Agent", agent);
      }
      return req;
   }

   public static String getProperty(ConnectionConfig config, String name) throws HttpException {
      String value = config.getProperty(name);
      // Only OAuthAccessToken is fetched on demand. Any other empty property is returned as it is.
      if (PlatformUtils.isEmpty(value) && Settings.equalsIgnoreCase(name, "OAuthAccessToken")) {
         value = getOAuthAccessToken(config);
      }
      return value;
   }

   /** GET {URL}/identity/oauth/token with the client credentials; keeps the token on the connection. */
   public static String getOAuthAccessToken(ConnectionConfig config) throws HttpException {
      String url = config.getProperty("URL");
      String id = config.getProperty("OAuthClientId");
      String secret = config.getProperty("OAuthClientSecret");
      if (PlatformUtils.isEmpty(url)) {
         throw Messages.createError("The URL connection property is required.");
      }
      // Fails before any request when InitiateOAuth is OFF (in any case) or either credential is
      // empty.
      if (Settings.equalsIgnoreCase(config.getProperty("InitiateOAuth"), "OFF") || PlatformUtils.isEmpty(id)
            || PlatformUtils.isEmpty(secret)) {
         throw Messages.createError("OAuthAccessToken is not set: give it, or OAuthClientId and OAuthClientSecret"
            + " with InitiateOAuth other than OFF.");
      }
      HttpRequest req = createRequest(config);
      // Trailing slashes are trimmed so the path gets no double slash. Id and secret are
      // URL-encoded into the query.
      req.setUrl(StringUtil.trimEnd(url, new char[] { '/' })
         + "/identity/oauth/token?grant_type=client_credentials&client_id="
         + Settings.urlEncode(id) + "&client_secret=" + Settings.urlEncode(secret));
      Hashtable<String, Object> paths = new Hashtable<String, Object>();
      // These paths tell the handler where the identity service puts its error code and
      // description.
      paths.put("errorcodepath", new String[] { "/json/error" });
      paths.put("errormessagepath", new String[] { "/json/error_description" });
      req.setProperties(paths);
      Object[] answer = new Object[1];
      new AbstractResponseHandler(req,
         body -> answer[0] = JsonPathReader.read(new String(body, StandardCharsets.UTF_8))).send("GET");
      // A missing access_token gives empty text, which is rejected below rather than stored.
      String token = JsonPathReader.text(JsonPathReader.find(answer[0], "/json/access_token"));
      if (PlatformUtils.isEmpty(token)) {
         throw Messages.createError("The identity service answered without an access token.");
      }
      // Once stored, the token is what later getProperty calls return, so no new fetch is made.
      // Its lifetime and the fetch time in epoch milliseconds are kept with it.
      config.setProperty("OAuthAccessToken", token);
      config.setProperty("OAuthExpiresIn", JsonPathReader.text(JsonPathReader.find(answer[0], "/json/expires_in")));
      config.setProperty("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
      return token;
   }

   /** The standard schema is the one without a name or named Marketo. */
   public static boolean isStandardSchema(SchemaDef schema) {
      // A null schema counts as standard; the name comparison ignores case.
      return schema == null || PlatformUtils.isEmpty(schema.getName())
         || Settings.equalsIgnoreCase(schema.getName(), "Marketo");
   }

   public static Object getValue(SharedState state, String key) throws HttpException {
      return state.get(key);
   }

   public static void setValue(SharedState state, String key, Object value) {
      // A null value is never stored, so it cannot clear a key that is already set.
      if (value != null) state.put(key, value);
   }

   public static void setSetting(SettingsStore store, String key, Object value) {
      setValue(store, key, value);
   }

   /** A value the connection keeps (such as the test clock __marketo_test_datetimenow_unix_millis), as text. */
   public static String getSetting(ConnectorContext connection, String key) {
      Object v = connection.getSharedState().get(key);
      // A missing key gives null; any other value comes back as its toString().
      return v == null ? null : v.toString();
   }

   /**
    * The definition of a table or view; when it is none of the catalog's and load is set, the tables are listed first.
    */
   public static ObjectDescriptor read(MetadataSource source, String name, boolean load) throws HttpException {
      MarketoContext connection = (MarketoContext) source.getEnvironment();
      TableDef t = TableCatalog.find(connection, name);
      // Listing tables and views fills the catalog, then the name is looked up once more. The
      // lookup happens only when load is set.
      if (t == null && load) {
         MarketoOperations.exec(connection, "ListTables", null);
         MarketoOperations.exec(connection, "ListViews", null);
         t = TableCatalog.find(connection, name);
      }
      if (t == null) {
         // 42S02 is the SQLSTATE for a base table or view that does not exist.
         throw new HttpException("42S02", Messages.format("The table {0} does not exist.", name));
      }
      return t;
   }

   /** read() for a connection (the bulk jobs' table paths). */
   public static ObjectDescriptor getTable(ConnectorContext connection, String name, boolean load)
         throws HttpException {
      // An empty name fails before any lookup or listing.
      if (Settings.isEmpty(name)) {
         throw Messages.createError("The Table input is required.");
      }
      TableDef t = TableCatalog.find(connection, name);
      if (t == null && load) {
         MarketoOperations.exec((MarketoContext) connection, "ListTables", null);
         MarketoOperations.exec((MarketoContext) connection, "ListViews", null);
         t = TableCatalog.find(connection, name);
      }
      if (t == null) {
         throw new HttpException("42S02", Messages.format("The table {0} does not exist.", name));
      }
      return t;
   }

   /**
    * The default values (attribute other:default) of the columns that the names do not set; the cache gets each column.
    */
   public static void collectDefaults(java.util.List<String> names, FieldDefList fields, FieldTypeCache cache,
         Hashtable<String, String> defaults) {
      for (FieldDef f : fields) {
         // Every field is cached under its lowercase name, including fields without a default.
         if (cache != null) cache.put(f.getName().toLowerCase(), f);
         String d = f.getProperty("other:default");
         // A default is kept only when no given name matches the column, ignoring case.
         if (d != null && names.stream().noneMatch(f.getName()::equalsIgnoreCase)) defaults.put(f.getName(), d);
      }
   }

   /** Adds each default whose name is not among the names. */
   public static void applyDefaults(java.util.List<String> names, java.util.List<String> values,
         Hashtable<String, String> defaults) {
      for (java.util.Map.Entry<String, String> e : defaults.entrySet()) {
         // Names and values grow together, so their positions stay paired.
         if (names.stream().noneMatch(e.getKey()::equalsIgnoreCase)) {
            names.add(e.getKey());
            values.add(e.getValue());
         }
      }
   }

   /** The kind of a column of a schema (ColumnSpec): a table column, or a procedure's input or output. */
   public enum ColumnType { COLUMN, INPUT, OUTPUT }

   /** The kind of a WHERE value: text, or NULL. */
   public enum ValueType { STRING, NULL }

   /** A literal's text into the value (its kind NULL for the NULL literal). */
   public static void readLiteral(LiteralExpression literal, ConditionValue value) {
      value.rawValue = CriteriaVisitor.text(literal.getValue());
      value.setValue(value.rawValue);
      // The NULL literal still gets its text as the value; only its type marks it as NULL.
      value.setType(literal.isNullLiteral() ? ValueType.NULL : ValueType.STRING);
   }

   public static String columnQualifier(ColumnInfo column) {
      return "[" + column.getName() + "]";
   }

   public static String getQualifier(FieldDef column) {
      return "[" + column.getName() + "]";
   }

   /**
    * Whether the statement runs as a batch (the session option BulkMode): batches then go in the order of their keys.
    */
   public static boolean isBulkMode(StatementContext session) {
      return PlatformUtils.toBoolean(session.getOptions().get("BulkMode"), false);
   }

   /** The definition of a statement's table; the tables are listed first when it is none of the catalog's. */
   public static ObjectDescriptor describeObject(DriverConnection connection, String name, boolean refresh)
         throws HttpException {
      // Always loads: an unknown name lists tables and views before it fails.
      return getTable(connection, name, true);
   }

   /** The columns of a table, with their attributes. */
   public static FieldList getFields(ConnectionSettings connection, String table) throws HttpException {
      return new FieldList(SelectOperation.loadColumns((MarketoContext) connection, table));
   }

   /** Leaves a write's per-row results (the columns' values, Success, AffectedRows and the error) in the temp store. */
   public static void writeResults(FieldDef[] columns, TempTableStore store, java.util.Vector results) {
      java.util.List<ResultRecord> rows = new java.util.ArrayList<ResultRecord>();
      for (Object o : results) {
         ResultRecord r = (ResultRecord) o, row = new ResultRecord();
         // A null result gives a row of nulls, so the rows stay aligned with the results one for
         // one.
         for (FieldDef c : columns) row.set(c.getName(), r == null ? null : r.get(c.getName()));
         for (String n : new String[] { "Success", "AffectedRows", "ErrorStatusCode", "ErrorMessage" }) {
            row.set(n, r == null ? null : r.get(n));
         }
         rows.add(row);
      }
      store.setResults(rows);
   }

   public static String tableQualifier(ObjectDescriptor table) {
      return "[" + table.getTableName() + "]";
   }

   public static String operatorText(ComparisonOperator operator) {
      return operator.getText();
   }

   /**
    * Whether a column's supported operators ("=,IN", "&gt;=,&lt;=") take the operator; a range bound also takes the
    * strict one.
    */
   public static boolean supportsOperator(String operators, ComparisonOperator operator) {
      for (String op : operators.split(",")) {
         String t = op.trim();
         if (t.equalsIgnoreCase(operator.getText())
            || t.equals(operator.getText() + "=") && operator.getText().length() == 1 && !t.equals("==")) {
            return true;
         }
      }
      return false;
   }

   /** The JsonValueType a value of a java.sql.Types code is written as (numbers and booleans unquoted). */
   public static int toJsonType(int sqlType, int defaultType) {
      switch (sqlType) {
         // In java.sql.Types these are TINYINT, BIGINT, INTEGER, SMALLINT, DECIMAL, FLOAT and
         // DOUBLE. 16 is BOOLEAN.
         case -6: case -5: case 4: case 5: case 3: case 6: case 8: return JsonValueType.NUMBER;
         case 16: return JsonValueType.BOOLEAN;
         default: return defaultType;
      }
   }

   /** The columns of a table by index, as CreateExportJob reads them. */
   public static TableMetadata getTableMetadata(ConnectorContext connection, String table) throws HttpException {
      if (Settings.isEmpty(table)) {
         throw Messages.createError("The Table input is required.");
      }
      return new TableMetadata(SelectOperation.loadColumns((MarketoContext) connection, table));
   }

   /** The columns of a table (its ListColumns) with their attributes. */
   public static ColumnCollection loadColumns(SchemaSource source, String table) throws HttpException {
      return SelectOperation.loadColumns((MarketoContext) source, table);
   }

   /** The definition of a table (ConfigReader.read on the connection). */
   public static ObjectDescriptor getObjectDescriptor(ConnectorContext connection, String table, boolean load)
         throws HttpException {
      return read(
            new OperationRequest(new OperationContext((MarketoContext) connection, new PropertyBag(), null), null),
            table, load);
   }

   /** The columns of a statement's table. */
   public static TableMetadata getTableInfo(ConnectorContext connection, TableReference table) throws HttpException {
      // The name is resolved through the catalog first, so loadColumns receives the defined
      // table's name.
      return new TableMetadata(SelectOperation.loadColumns((MarketoContext) connection,
         getObjectDescriptor(connection, table.getName(), true).getName()));
   }

   /** Whether the filters keep the order they were given in (the Other property's PreserveFilterOrder=true). */
   public static boolean readBooleanOption(ConnectorContext connection) {
      // A missing Other becomes the text "null", which never matches.
      String other = String.valueOf(connection.getProperty("Other"));
      // (?is) ignores case and lets the match span lines. \b makes "PreserveFilterOrder = TRUE"
      // match but "PreserveFilterOrder=trueish" not.
      return other.matches("(?is).*\\bPreserveFilterOrder\\s*=\\s*true\\b.*");
   }
}
