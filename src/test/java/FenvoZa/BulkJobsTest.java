package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bulk export and import jobs against the Marketo stand-in (stubs/MarketoStub.java). */
class BulkJobsTest {
   /**
    * One service process and one connection are shared by every test in the class.
    */
   static StubProcess stub;
   static String url;
   static MarketoConnection session;

   @BeforeAll
   static void startStub() throws Exception {
      stub = new StubProcess();
      url = stub.base + "bulk/v1/";
      Map<String, String> props = new TreeMap<String, String>();
      // The connection is given the service root; bulk paths are built from it.
      props.put("URL", url.replace("/bulk/v1/", "/"));
      props.put("OAuthClientId", "stub-client");
      props.put("OAuthClientSecret", "stub-secret");
      // A short polling interval keeps job waits brief.
      props.put("JobPollingInterval", "1");
      session = new MarketoConnection(props, new OperationRouter());
   }

   static PropertyBag exec(String procedure, String... args) throws Exception {
      Map<String, String> params = new HashMap<String, String>();
      // args are name/value pairs, so an odd count throws. Only the first row is returned.
      for (int i = 0; i < args.length; i += 2) params.put(args[i], args[i + 1]);
      return MarketoOperations.exec(session, procedure, params).getRows().get(0);
   }

   @AfterAll
   static void stopStub() {
      if (stub != null) stub.process.destroy();
   }

   static String call(String method, String path, String body, String answerPath) throws Exception {
      // The array lets the lambda hand back the parsed answer.
      Object[] json = new Object[1];
      MarketoRequests.createRequestWithBody(url + path, body, null, session,
         b -> json[0] = JsonPathReader.read(new String(b, StandardCharsets.UTF_8)), null).send(method);
      return JsonPathReader.text(JsonPathReader.find(json[0], answerPath));
   }

   /** Creates, enqueues and polls an export job to Completed; returns the URL of its file. */
   static String export(String entity, String request) throws Exception {
      String id = call("POST", entity + "/export/create.json", request, "/json/result/[1]/exportId");
      call("POST", entity + "/export/" + id + "/enqueue.json", null, "/json/success");
      // Polls every 50 ms with no limit, so a job that never completes hangs the test.
      while (!"Completed".equals(call("GET", entity + "/export/" + id + "/status.json", null,
         "/json/result/[1]/status"))) {
         Thread.sleep(50);
      }
      return url + entity + "/export/" + id + "/file.json";
   }

   static String download(String fileUrl, long size, int segSize, int threads) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      SegmentedDownload.downloadToStream(session, fileUrl, out, size, segSize, threads);
      return out.toString(StandardCharsets.UTF_8);
   }

   @Test
   void rangedDownloadReassemblesTheExportFile(@TempDir File dir) throws Exception {
      String file = export("leads",
         "{\"fields\":[\"id\",\"email\",\"firstName\"],\"columnHeaderNames\":{\"email\":\"Email\"},"
         + "\"filter\":{\"createdAt\":{\"startAt\":\"2024-01-01T00:00:00Z\",\"endAt\":\"2024-02-28T00:00:00Z\"}}}");
      // 65 bytes: a 19-byte header, then data lines of 22 and 24 bytes.
      String csv = "id,Email,firstName\n1,ada@example.com,Ada\n2,alan@example.com,Alan\n";
      assertEquals(csv, download(file, -1, 0, 0));
      // size unknown: the first range reports it (Content-Range), then 5 ranges of 14 bytes on 3 threads
      assertEquals(csv, download(file, -1, 14, 3));
      // 65 bytes in 10-byte ranges gives 7 ranges, the last one 5 bytes.
      assertEquals(csv, download(file, csv.length(), 10, 2));
      // The out folder does not exist beforehand in the fresh temp directory.
      String path = new File(dir, "out/leads.csv").getPath();
      // 9-byte ranges on 4 threads gives 8 ranges, the last one 2 bytes.
      SegmentedDownload.download(session, file, path, -1, 9, 4);
      assertEquals(csv, new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
   }

   @Test
   void activityAttributesBecomeColumns() throws Exception {
      String file = export("activities", "{\"fields\":[\"marketoGUID\",\"leadId\",\"attributes\"],"
         + "\"filter\":{\"activityTypeIds\":[1,12],\"createdAt\":{\"startAt\":\"2025-07-01T00:00:00Z\","
         + "\"endAt\":\"2025-07-01T12:00:00Z\"}}}");
      // Attribute names containing spaces map to these column names.
      HashMap<String, String> names = new HashMap<String, String>();
      names.put("Webpage URL", "WebpageURL");
      names.put("Client IP Address", "ClientIPAddress");
      names.put("Source Type", "SourceType");
      List<String> rows = new ArrayList<String>();
      ActivityAttributesParser parser = new ActivityAttributesParser(
         (cols, values) -> rows.add(new TreeMap<String, Integer>(cols) + " " + values), names);
      Utf8CsvOutputStream out = new Utf8CsvOutputStream(parser);
      SegmentedDownload.downloadToStream(session, file, out, -1, 32, 2);
      out.close();
      parser.throwIfFailed();
      assertEquals(2, rows.size());
      // Attribute columns follow the three fields, from index 3. A row without an attribute gets
      // null there.
      assertEquals("{SourceType=3, attributes=2, leadId=1, marketoGUID=0} "
         + "[5000, 101, {\"Source Type\":\"Web form fillout\"}, Web form fillout]", rows.get(0));
      // The second row's column map has grown, so only its values are compared.
      assertEquals("[5001, 101, {\"Client IP Address\":\"10.0.0.0\",\"Webpage URL\":\"/page0\"}, null, 10.0.0.0, "
         + "/page0]", rows.get(1).substring(rows.get(1).indexOf(" [") + 1));
   }

   /** A file answered as binary content (application/octet-stream) is written to the output like a text one. */
   @Test
   void binaryDownloadIsWrittenToTheOutput() throws Exception {
      // Port 0 lets the system pick a free port, which is read back below.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/file.json", ex -> {
         byte[] body = "id\n1\n".getBytes(StandardCharsets.UTF_8);
         ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
         ex.sendResponseHeaders(200, body.length);
         ex.getResponseBody().write(body);
         ex.close();
      });
      server.start();
      try {
         String file = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.json";
         assertEquals("id\n1\n", download(file, -1, 0, 0));
      } finally {
         server.stop(0);
      }
   }

   @Test
   void downloadOfAnUnknownJobEndsInTheServiceError() {
      HttpException e = assertThrows(HttpException.class,
         () -> download(url + "leads/export/no-such-job/file.json", -1, 16, 2));
      // The service's error code and message come through the ranged download unchanged.
      assertEquals("1003", e.getCode());
      assertTrue(e.getMessage().contains("no-such-job not found"), e.getMessage());
   }

   @Test
   void malformedAttributesEndInTheParserError() throws Exception {
      ActivityAttributesParser parser = new ActivityAttributesParser((cols, values) -> { },
         new HashMap<String, String>());
      Utf8CsvOutputStream out = new Utf8CsvOutputStream(parser);
      // "" is an escaped quote, so the field holds {"Webpage URL": and is not complete JSON.
      out.write("leadId,attributes\n7,\"{\"\"Webpage URL\"\":\"\n".getBytes(StandardCharsets.UTF_8));
      out.close();
      // The parse failure is not thrown by write or close; it surfaces only from throwIfFailed.
      HttpException e = assertThrows(HttpException.class, parser::throwIfFailed);
      assertTrue(e.getMessage().startsWith("Unable to parse activity attributes JSON."), e.getMessage());
   }

   @Test
   void exportJobProceduresCarryAJobToItsFile() throws Exception {
      String id = exec("CreateExportJob", "Table", "Leads", "Columns", "Id,Email").get("Id");
      assertEquals("Queued", exec("EnqueueExportJob", "Table", "Leads", "Id", id).get("Status"));
      assertEquals("Completed", exec("PollExportJobStatus", "Table", "Leads", "Id", id).get("Status"));
      String csv = exec("GetExportJobFile", "Table", "Leads", "Id", id).get("FileData");
      // Either column order is accepted.
      assertTrue(csv.matches("(?s)(Id,Email\n1,ada@example.com\n2,alan@"
         + "|Email,Id\nada@example.com,1\nalan@example.com,2).*"), csv);
      String other = exec("CreateExportJob", "Table", "Leads", "Columns", "Id").get("Id");
      exec("EnqueueExportJob", "Table", "Leads", "Id", other);
      assertEquals("Cancelled", exec("CancelExportJob", "Table", "Leads", "Id", other).get("Status"));
   }

   /** BulkExportJobs lists the export jobs of a table, and without a Table those of each table. */
   @Test
   void bulkExportJobsListsTheJobsOfEachTable() throws Exception {
      String id = exec("CreateExportJob", "Table", "Leads", "Columns", "Id").get("Id");
      List<List<String>> leads = select("SELECT Id, Status FROM BulkExportJobs WHERE Table = 'Leads'", "false");
      // A job created but not enqueued is listed as Created.
      assertTrue(leads.contains(List.of(id, "Created")), leads.toString());
      // The unfiltered listing must include every job of the Leads listing.
      assertTrue(select("SELECT Id, Status FROM BulkExportJobs", "false").containsAll(leads));
   }

   @Test
   void importJobAddsRowsAndReportsFailures() throws Exception {
      // The row with no email fails and the first one is imported, so RowsFailed is 1.
      PropertyBag job = exec("BulkImportLeads", "File", "email,firstName\nneo@example.com,Neo\n,Nobody\n");
      assertEquals("Complete", job.get("Status"));
      assertEquals("1", job.get("RowsFailed"));
      String failures = exec("GetImportJobFailures", "Table", "Leads", "Id", job.get("Id")).get("FileData");
      assertEquals("email,firstName,Import Failure Reason\n,Nobody,Value for required field 'email' not specified\n",
         failures);
      assertEquals("email,firstName,Import Warning Reason\n",
         exec("GetImportJobWarnings", "Table", "Leads", "Id", job.get("Id")).get("FileData"));
      String file = exec("BulkExport", "Table", "Leads", "Columns", "Email").get("FileData");
      assertTrue(file.contains("neo@example.com"), file);
   }

   @Test
   void pollingAnUnknownJobEndsInTheServiceError() {
      Exception e = assertThrows(Exception.class,
         () -> exec("PollExportJobStatus", "Table", "Leads", "Id", "no-such-job"));
      assertTrue(e.getMessage().contains("Export job no-such-job not found"), e.getMessage());
   }

   @Test
   void selectWithBulkApiReturnsTheRowsOfRest() throws Exception {
      List<List<String>> rest = new ArrayList<List<String>>(), bulk = new ArrayList<List<String>>();
      session.setProperty("UseBulkAPI", "true");
      // now: 2024-04-30T23:59:59Z
      session.getSharedState().put("__marketo_test_datetimenow_unix_millis", "1714521599000");
      try {
         MarketoOperations.execute(session, QueryParser.parse("SELECT * FROM Leads WHERE CreatedAt >= '2024-01-01'"))
            .getRows()
            .forEach(r -> bulk.add(r.getValues()));
         // no date in WHERE: the jobs start at the earliest lead, which a REST probe of New Lead activities finds
         int created = stub.requests("/bulk/v1/activities/export/create.json");
         // The service holds three leads with Id below 5.
         assertEquals(3, MarketoOperations.execute(session, QueryParser.parse("SELECT Id FROM Leads WHERE Id < 5"))
            .getRows().size());
         assertEquals(created, stub.requests("/bulk/v1/activities/export/create.json"));
      } finally {
         // Restored in finally so the tests that follow run over REST.
         session.setProperty("UseBulkAPI", "false");
         session.getSharedState().remove("__marketo_test_datetimenow_unix_millis");
      }
      MarketoOperations.execute(session, QueryParser.parse("SELECT * FROM Leads WHERE Id IN (1, 2, 3)")).getRows()
         .forEach(r -> rest.add(r.getValues()));
      // Bulk rows come back in any order; sorting by numeric Id lines them up with REST.
      bulk.sort((x, y) -> Integer.parseInt(x.get(0)) - Integer.parseInt(y.get(0)));
      // The CreatedAt range and Id IN (1, 2, 3) must select the same three leads.
      assertEquals(rest, bulk);
      // the program member export is asked for every field of the describe, also those no record holds
      String members = "SELECT LeadId, ProgramId, StatusName FROM ProgramMembers WHERE ProgramId = 1001";
      assertFalse(select(members, "false").isEmpty());
      assertEquals(select(members, "false"), select(members, "true"));
   }

   static List<List<String>> select(String sql, String useBulk) throws Exception {
      List<List<String>> rows = new ArrayList<List<String>>();
      // Set for this call only, and always reset to false afterward.
      session.setProperty("UseBulkAPI", useBulk);
      try {
         MarketoOperations.execute(session, QueryParser.parse(sql)).getRows().forEach(r -> rows.add(r.getValues()));
      } finally {
         session.setProperty("UseBulkAPI", "false");
      }
      // Text order makes the REST and bulk results comparable regardless of row order.
      rows.sort((x, y) -> x.toString().compareTo(y.toString()));
      return rows;
   }

   @Test
   void bulkSelectOnActivitiesReturnsTheRowsOfRest() throws Exception {
      // Attributes of the generic view aside: the export writes them as a JSON object, REST as name/value pairs
      String[] queries = {
         "SELECT ActivityId, LeadId, ActivityDate, ActivityTypeId, PrimaryAttributeValue FROM Activities",
         "SELECT * FROM Activities_NewLead", "SELECT * FROM Activities_VisitWebpage"};
      for (String sql : queries) {
         // The fixed date window gives both paths the same activities.
         sql += " WHERE ActivityDate >= '2025-07-01' AND ActivityDate < '2025-07-20'";
         List<List<String>> rest = select(sql, "false");
         // Requiring more than 5 rows keeps two empty results from passing as equal.
         assertTrue(rest.size() > 5, sql);
         assertEquals(rest, select(sql, "true"), sql);
      }
   }

   @Test
   void bulkExportLeadsTakesItsTableFromItsName() throws Exception {
      String csv = exec("BulkExportLeads", "Columns", "Id,Email", "CreatedAtStartDate", "2024-01-01T00:00:00Z",
         "CreatedAtEndDate", "2024-02-28T00:00:00Z").get("FileData");
      assertEquals("Id,Email\n1,ada@example.com\n2,alan@example.com\n", csv);
      // The generic BulkExport has no table in its name, so Table is required.
      Exception e = assertThrows(Exception.class, () -> exec("BulkExport", "Columns", "Id,Email"));
      assertEquals("The Table input is required.", e.getMessage());
   }

   @Test
   void importJobFailuresOfAnUnknownJobEndInTheServiceError() {
      Exception e = assertThrows(Exception.class, () -> exec("GetImportJobFailures", "Table", "Leads", "Id", "99999"));
      assertTrue(e.getMessage().contains("Import job 99999 not found"), e.getMessage());
   }
}
