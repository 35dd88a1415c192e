package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The operations of the start part on a MarketoConnection against the Marketo stand-in (stubs/MarketoStub.java). */
class StartCoreTest {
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

   static MarketoConnection connect(String secret, String... more) throws HttpException {
      Map<String, String> props = new HashMap<String, String>();
      for (int i = 0; i < more.length; i += 2) props.put(more[i], more[i + 1]);
      props.put("url", url);
      props.put("OAuthClientID", "stub-client");
      props.put("OAuthClientSecret", secret);
      return new MarketoConnection(props, new OperationRouter());
   }

   static List<String> column(OperationContext result, String name) {
      return result.getRows().stream().map(r -> r.get(name)).collect(Collectors.toList());
   }

   @Test
   void testConnection() throws Exception {
      OperationContext result = MarketoOperations.exec(connect("stub-secret"), "TestConnection", null);
      assertEquals(List.of("true"), column(result, "Success"));
   }

   @Test
   void getOAuthAccessToken() throws Exception {
      OperationContext result = MarketoOperations.exec(connect("stub-secret"), "GetOAuthAccessToken", null);
      assertTrue(column(result, "OAuthAccessToken").get(0).endsWith(":stub"));
      assertEquals(List.of("3599"), column(result, "OAuthExpiresIn"));
   }

   @Test
   void listTablesAndViews() throws Exception {
      MarketoConnection c = connect("stub-secret");
      OperationContext tables = MarketoOperations.exec(c, "ListTables", null);
      List<String> names = column(tables, "TableName");
      assertTrue(names.containsAll(List.of("Leads", "Companies", "Emails", "Activities_WebinarAttended",
         "CustomObject_Car")), names.toString());
      assertFalse(names.contains("CustomObjects_Internal"));
      PropertyBag leads = tables.getRows().get(names.indexOf("Leads"));
      assertEquals("true", leads.get("SupportGetDeleted"));
      assertEquals("TABLE", leads.get("TableType"));
      List<String> views = column(MarketoOperations.exec(c, "ListViews", null), "TableName");
      assertTrue(views.containsAll(List.of("Activities", "Activities_VisitWebpage", "Activities_NewLead",
         "ListStaticMemberShip")), views.toString());
      assertFalse(views.contains("Activities_WebinarAttended"));
   }

   @Test
   void crmTablesAreLeftOutWhenCrmIsEnabled() throws Exception {
      List<String> names = column(MarketoOperations.exec(connect("stub-secret", "IsCRMEnabled", "true"),
         "ListTables", null), "TableName");
      assertTrue(names.contains("Leads"));
      assertFalse(names.contains("Companies") || names.contains("SalesPersons") || names.contains("Opportunities"),
         names.toString());
   }

   @Test
   void listColumnsOfLeads() throws Exception {
      OperationContext result = MarketoOperations.exec(connect("stub-secret"), "ListColumns",
         Map.of("TableName", "Leads"));
      assertEquals(List.of("Id", "Email", "FirstName", "LastName", "Company", "CreatedAt", "UpdatedAt", "Score",
         "LoyaltyTier__c", "City"),
         column(result, "ColumnName"));
      PropertyBag id = result.getRows().get(0);
      assertEquals("true", id.get("IsKey"));
      assertEquals("true", id.get("IsReadOnly"));
      assertEquals("integer", id.get("DataTypeName"));
      PropertyBag email = result.getRows().get(1);
      assertEquals("6", email.get("ColumnCapabilities"));
      assertEquals("255", email.get("Length"));
   }

   @Test
   void listColumnsOfACustomObject() throws Exception {
      OperationContext result = MarketoOperations.exec(connect("stub-secret"), "ListColumns",
         Map.of("TableName", "CustomObject_Car"));
      assertEquals(List.of("MarketoGUID", "Vin", "Model", "Year", "LeadId"), column(result, "ColumnName"));
      assertEquals("3", result.getRows().get(1).get("ColumnCapabilities"));
   }

   @Test
   void clonedFieldBuilderKeepsItsFlags() {
      FieldInfo f = ((FieldInfo.Builder) new FieldInfo.Builder().sortable(true).nullable(true).calculated(true)
         .clone()).build();
      assertEquals(List.of(true, true, true), List.of(f.isSortable(), f.getNullable(), f.getCalculated()));
   }

   @Test
   void storedProcedureRunsANestedOperation() throws Exception {
      OperationContext session = new OperationContext(connect("stub-secret"), null, null);
      PropertyBag result = StoredProcedure.executeProcedure("TestConnection", session, null);
      assertEquals("true", result.get("Success"));
   }

   @Test
   void wrongClientSecretEndsInTheServiceMessage() throws Exception {
      MarketoConnection c = connect("not-the-secret");
      HttpException e = assertThrows(HttpException.class, () -> MarketoOperations.exec(c, "TestConnection", null));
      assertEquals("Bad client credentials", e.getMessage());
   }

   @Test
   void unknownConnectionPropertyIsRefused() {
      HttpException e = assertThrows(HttpException.class,
         () -> new MarketoConnection(Map.of("NoSuchProperty", "1"), new OperationRouter()));
      assertTrue(e.getMessage().contains("NoSuchProperty"), e.getMessage());
   }
}
