package FenvoZa;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JDBC driver for jdbc:marketo: URLs, for example
 * jdbc:marketo:URL=https://host/;OAuthClientId=id;OAuthClientSecret=s;
 * The URL's Name=Value; pairs (a value may be quoted with ' or ") and the Properties given make the connection
 * properties, checked against the property table of MarketoPropertyMetadata; the URL's pairs win.
 */
public class MarketoDriver implements Driver {
 static final String PREFIX = "jdbc:marketo:";
 static final int MAJOR = 1, MINOR = 0;
 private static final Pattern PAIR = Pattern.compile("\\s*([^=;]+?)\\s*=\\s*('[^']*'|\"[^\"]*\"|[^;]*);?");

 static {
  try {
   DriverManager.registerDriver(new MarketoDriver());
  } catch (SQLException e) {
   throw new ExceptionInInitializerError(e);
  }
 }

 @Override
 public boolean acceptsURL(String url) {
  return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
 }

 /** The connection properties of a URL and Properties: name to value. */
 static Map<String, String> properties(String url, Properties info) {
  Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  if (info != null) {
   for (String name : info.stringPropertyNames()) {
    values.put(name, info.getProperty(name));
   }
  }
  Matcher m = PAIR.matcher(url.substring(PREFIX.length()));
  while (m.find()) {
   String v = m.group(2).trim();
   values.put(m.group(1), v.length() > 1 && (v.charAt(0) == '\'' || v.charAt(0) == '"')
     ? v.substring(1, v.length() - 1) : v);
  }
  return values;
 }

 /** Opens a connection (null for a URL of another driver); the service's errors come as SQLException. */
 @Override
 public Connection connect(String url, Properties info) throws SQLException {
  if (!acceptsURL(url)) {
   return null;
  }
  MarketoConnection connection;
  try {
   connection = new MarketoConnection(properties(url, info), new OperationRouter());
  } catch (Exception e) {
   throw DriverError.FACTORY.translate(DriverError.of(e));
  }
  return new ConnectionWrapper(connection, new MarketoStatementFactory());
 }

 /** The connection properties of the property table: name, value given (else default), description, choices. */
 @Override
 public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
  Map<String, String> given = properties(acceptsURL(url) ? url : PREFIX, info);
  String[] table = MarketoPropertyMetadata.instance.getProperties();
  List<DriverPropertyInfo> out = new ArrayList<DriverPropertyInfo>();
  for (int i = 0; i + 18 < table.length; i += 19) {
   DriverPropertyInfo p = new DriverPropertyInfo(table[i], given.getOrDefault(table[i], table[i + 3]));
   p.description = table[i + 5];
   p.choices = table[i + 4].isEmpty() ? null : table[i + 4].split(",");
   out.add(p);
  }
  return out.toArray(new DriverPropertyInfo[0]);
 }

 @Override
 public int getMajorVersion() {
  return MAJOR;
 }

 @Override
 public int getMinorVersion() {
  return MINOR;
 }

 @Override
 public boolean jdbcCompliant() {
  return false;
 }

 @Override
 public Logger getParentLogger() throws SQLFeatureNotSupportedException {
  throw new SQLFeatureNotSupportedException();
 }
}
