package FenvoZa;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/** Reads connection settings for requests; takes the OAuth access token from the identity service when none is given. */
public class ConfigReader {
   public static HttpRequest createRequest(ConnectionConfig config) {
      HttpRequest req = new HttpRequest(Settings.parseInt(config.getProperty("Timeout"), 300));
      String agent = config.getProperty("UserAgent");
      if (!PlatformUtils.isEmpty(agent)) {
         req.setHeader("User-Agent", agent);
      }
      return req;
   }

   public static String getProperty(ConnectionConfig config, String name) throws HttpException {
      String value = config.getProperty(name);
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
      if (Settings.equalsIgnoreCase(config.getProperty("InitiateOAuth"), "OFF") || PlatformUtils.isEmpty(id) || PlatformUtils.isEmpty(secret)) {
         throw Messages.createError("OAuthAccessToken is not set: give it, or OAuthClientId and OAuthClientSecret with InitiateOAuth other than OFF.");
      }
      HttpRequest req = createRequest(config);
      req.setUrl(StringUtil.trimEnd(url, new char[] { '/' }) + "/identity/oauth/token?grant_type=client_credentials&client_id="
         + Settings.urlEncode(id) + "&client_secret=" + Settings.urlEncode(secret));
      Hashtable<String, Object> paths = new Hashtable<String, Object>();
      paths.put("errorcodepath", new String[] { "/json/error" });
      paths.put("errormessagepath", new String[] { "/json/error_description" });
      req.setProperties(paths);
      Object[] answer = new Object[1];
      new AbstractResponseHandler(req, body -> answer[0] = JsonPathReader.read(new String(body, StandardCharsets.UTF_8))).send("GET");
      String token = JsonPathReader.text(JsonPathReader.find(answer[0], "/json/access_token"));
      if (PlatformUtils.isEmpty(token)) {
         throw Messages.createError("The identity service answered without an access token.");
      }
      config.setProperty("OAuthAccessToken", token);
      config.setProperty("OAuthExpiresIn", JsonPathReader.text(JsonPathReader.find(answer[0], "/json/expires_in")));
      config.setProperty("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
      return token;
   }

   /** The standard schema is the one without a name or named Marketo. */
   public static boolean isStandardSchema(SchemaDef schema) {
      return schema == null || PlatformUtils.isEmpty(schema.getName()) || Settings.equalsIgnoreCase(schema.getName(), "Marketo");
   }

   public static Object getValue(SharedState state, String key) throws HttpException {
      return state.get(key);
   }

   public static void setValue(SharedState state, String key, Object value) {
      if (value != null) state.put(key, value);
   }

   public static void setSetting(SettingsStore store, String key, Object value) {
      setValue(store, key, value);
   }

   /** A value the connection keeps (such as the test clock __marketo_test_datetimenow_unix_millis), as text. */
   public static String getSetting(ConnectorContext connection, String key) {
      Object v = connection.getSharedState().get(key);
      return v == null ? null : v.toString();
   }

   /** The definition of a table or view; when it is none of the catalog's and load is set, the tables are listed first. */
   public static ObjectDescriptor read(MetadataSource source, String name, boolean load) throws HttpException {
      qwb connection = (qwb) source.getEnvironment();
      TableDef t = TableCatalog.find(connection, name);
      if (t == null && load) {
         MarketoOperations.exec(connection, "ListTables", null);
         MarketoOperations.exec(connection, "ListViews", null);
         t = TableCatalog.find(connection, name);
      }
      if (t == null) {
         throw Messages.formatError("The table {0} does not exist.", name);
      }
      return t;
   }

   /** The default values (attribute other:default) of the columns that the names do not set; the cache gets each column. */
   public static void collectDefaults(java.util.List<String> names, FieldDefList fields, FieldTypeCache cache, Hashtable<String, String> defaults) {
      for (FieldDef f : fields) {
         if (cache != null) cache.put(f.getName().toLowerCase(), f);
         String d = f.getProperty("other:default");
         if (d != null && names.stream().noneMatch(f.getName()::equalsIgnoreCase)) defaults.put(f.getName(), d);
      }
   }

   /** Adds each default whose name is not among the names. */
   public static void applyDefaults(java.util.List<String> names, java.util.List<String> values, Hashtable<String, String> defaults) {
      for (java.util.Map.Entry<String, String> e : defaults.entrySet()) {
         if (names.stream().noneMatch(e.getKey()::equalsIgnoreCase)) {
            names.add(e.getKey());
            values.add(e.getValue());
         }
      }
   }
}
