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
}
