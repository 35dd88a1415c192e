package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The request layer of the start part against the Marketo stand-in (stubs/MarketoStub.java, run as a subprocess). */
class StartFoundationsTest {
   static StubProcess stub;
   static String url;

   @BeforeAll
   static void startStub() throws Exception {
      stub = new StubProcess();
      url = stub.base;
   }

   @AfterAll
   static void stopStub() {
      if (stub != null) stub.process.destroy();
   }

   static ConnectionConfig connection(String secret, String token) {
      Map<String, String> props = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
      props.put("URL", url);
      props.put("OAuthClientId", "stub-client");
      props.put("OAuthClientSecret", secret);
      props.put("OAuthAccessToken", token);
      return new ConnectionConfig() {
         public String getProperty(String name) {
            return props.get(name);
         }

         public void setProperty(String name, String value) {
            props.put(name, value);
         }
      };
   }

   @Test
   void describeWithTokenFromIdentityEndpoint() throws Exception {
      ConnectionConfig cfg = connection("stub-secret", null);
      Object[] json = new Object[1];
      MarketoRequests.createRequest(url + "rest/v1/leads/describe2.json", cfg,
         body -> json[0] = JsonPathReader.read(new String(body, StandardCharsets.UTF_8))).send("GET");
      assertTrue(cfg.getProperty("OAuthAccessToken").endsWith(":stub"));
      assertEquals("3599", cfg.getProperty("OAuthExpiresIn"));
      assertEquals("email", JsonPathReader.text(JsonPathReader.find(json[0], "/json/result/[1]/fields/[2]/name")));
      assertEquals("[[\"id\"],[\"email\"],[\"loyaltyTier__c\"]]",
         JsonPathReader.text(JsonPathReader.find(json[0], "$.result[0].searchableFields")));
   }

   @Test
   void wrongSecretCarriesTheServiceMessage() {
      ConnectionConfig cfg = connection("not-the-secret", null);
      HttpException e = assertThrows(HttpException.class,
         () -> MarketoRequests.createRequest(url + "rest/v1/activities/types.json", cfg, null).send("GET"));
      assertEquals("Bad client credentials", e.getMessage());
      assertEquals("unauthorized", e.getCode());
   }

   @Test
   void wrongBearerTokenIsAnOAuthError() {
      ConnectionConfig cfg = connection("stub-secret", "made-up-token");
      HttpException e = assertThrows(HttpException.class,
         () -> MarketoRequests.createPollRequest(url + "rest/v1/activities/types.json", cfg, body -> { },
         "ActivitiesResponseData").execute("GET"));
      assertEquals("601", e.getCode());
      assertTrue(e.getMessage().contains("Access token invalid"), e.getMessage());
   }

   @Test
   void nullAtARepeatPathIsNoRecord() throws Exception {
      JsonRecordReader reader = new JsonRecordReader(new JsonSerializer());
      List<String> names = new ArrayList<String>();
      reader.setCallback(json -> names.add(json.getCurrentRecord().getValue("Name")));
      reader.setNameMappings(new Hashtable<String, String>(Map.of("/json/result/fields/name", "Name")));
      reader.setRepeatPath("/json/result/fields");
      reader.readResponse("{\"result\":[{\"fields\":null},{\"fields\":[{\"name\":\"vin\"}]}]}"
         .getBytes(StandardCharsets.UTF_8));
      assertEquals(List.of("vin"), names);
   }

   @Test
   void csvWriterWritesHeaderAndQuotedValues() throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      CsvWriter w = new CsvWriter(out::write, name -> name.equals("HDR") ? "true" : null);
      w.write(new RowChange(RowChange.Operation.INSERT, true, false, 0, Arrays.asList("Email", "Id"),
         Arrays.asList("a\"b", null), null));
      w.write(new RowChange(RowChange.Operation.DELETE, false, false, 1, Arrays.asList("Email", "Id"), null,
         Arrays.asList("x@y.z", "7")));
      assertEquals("Email,Id\r\n\"a\"\"b\",\r\n\"7\"\r\n", out.toString(StandardCharsets.UTF_8));
   }

   @Test
   void utf8CsvStreamGivesValuesAndRows() throws Exception {
      List<String> seen = new ArrayList<String>();
      byte[] csv = "h1,h2\r\n\"x,1\",caf\u00e9\r\n\"say \"\"hi\"\"\",\n".getBytes(StandardCharsets.UTF_8);
      Utf8CsvOutputStream s = new Utf8CsvOutputStream(new CsvOutput() {
         public void addValue(String value) {
            seen.add(value);
         }

         public void endRow() {
            seen.add("|");
         }
      });
      int split = 17; // between the two bytes of the e-acute
      s.write(csv, 0, split);
      s.write(csv, split, csv.length - split);
      s.close();
      assertEquals(Arrays.asList("h1", "h2", "|", "x,1", "caf\u00e9", "|", "say \"hi\"", "", "|"), seen);
   }
}
