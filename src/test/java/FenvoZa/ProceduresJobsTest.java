package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The REST action procedures (EXEC) against the Marketo stand-in, through OperationRouter. */
class ProceduresJobsTest {
   static StubProcess stub;
   /**
    * One connection serves all tests, so changes they make to its data carry over between them.
    */
   static MarketoConnection conn;

   @BeforeAll
   static void start() throws Exception {
      stub = new StubProcess();
      conn = new MarketoConnection(Map.of("url", stub.base, "OAuthClientID", "stub-client", "OAuthClientSecret",
            "stub-secret"), new OperationRouter());
   }

   @AfterAll
   static void stop() {
      stub.process.destroy();
   }

   static PropertyBag exec(String op, String... kv) throws HttpException {
      Map<String, String> p = new HashMap<>();
      // Arguments come as name, value pairs; an odd count throws here.
      for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
      // Only the first result row is returned.
      return MarketoOperations.exec(conn, op, p).getRows().get(0);
   }

   @Test
   void mergeLeadsLeavesTheWinner() throws Exception {
      assertEquals("true", exec("MergeLeads", "WinningLeadId", "1", "LosingLeadId", "2,3").get("Success"));
      // The losing leads are gone after the merge, so merging them again names each as missing.
      for (String gone : new String[] { "2", "3" }) {
         assertEquals("Lead not found: " + gone, assertThrows(HttpException.class,
               () -> exec("MergeLeads", "WinningLeadId", "1", "LosingLeadId", gone)).getMessage());
      }
   }

   @Test
   void createFileIsListed(@TempDir File dir) throws Exception {
      File f = java.nio.file.Files.write(new File(dir, "a.txt").toPath(),
            new byte[] { 'h', 'i', (byte) 0xff }).toFile();
      PropertyBag row = exec("CreateFile", "Name", "a.txt", "File", f.getPath(), "FolderId", "5", "FolderType",
            "Folder");
      assertEquals("3", row.get("Size"));
      Object[] list = new Object[1];
      MarketoRequests.createRequest(ColumnSet.getRestClient(conn) + "/rest/asset/v1/files.json", conn,
            b -> list[0] = JsonPathReader.read(new String(b, StandardCharsets.UTF_8))).send("GET");
      assertEquals("a.txt",
            JsonPathReader.text(JsonPathReader.find(list[0], "/json/result/[" + row.get("Id") + "]/name")));
   }

   @Test
   void updateLeadPartitionMovesTheLead() throws Exception {
      assertEquals("updated", exec("UpdateLeadPartition", "PartitionName", "P2", "LeadId", "1").get("Status"));
      // Moving a lead to the partition it is in already is reported, not failed.
      assertEquals("Lead is already in partition P2",
            exec("UpdateLeadPartition", "PartitionName", "P2", "LeadId", "1").get("Details"));
   }

   @Test
   void emailTemplateContentRoundTrip() throws Exception {
      assertEquals("1",
            exec("UpdateEmailTemplateContent", "EmailTemplateId", "1", "Content", "<p>new é</p>").get("Id"));
      // The accented character checks that content keeps its encoding both ways.
      assertEquals("<p>new é</p>", exec("GetEmailTemplateContent", "Id", "1", "Status", "draft").get("Content"));
   }

   @Test
   void triggerCampaignWithoutIdFails() {
      assertEquals("Campaign id is required",
            assertThrows(HttpException.class, () -> exec("TriggerCampaign", "LeadIds", "1")).getMessage());
   }
}
