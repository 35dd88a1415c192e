/*
 * Maps an operation request to the handler object that will run it against the remote REST API.
 * execute first reads the "operationname" option. When that name is empty and a column schema is
 * given, the statement type alone selects a select, insert/upsert, update, delete or get-deleted
 * handler. Otherwise the name is matched in a switch: some names return a dedicated handler class,
 * while others build a JsonResponseBuilder or MultipartRequest on the spot by setting its URL,
 * body, content type and method from the request's options. Unknown or missing names end in an
 * exception.
 */
package FenvoZa;

import java.util.List;

/**
 * Creates the handler for a Marketo REST operation, chosen by operation name or by statement type.
 *
 */
public class OperationRouter implements QueryBuilderFactory {

  
    /**
     * Holds no state, so a single router can serve any number of execute calls.
     */
    public OperationRouter() {
    }

	/**
	 * Returns a new handler on every call, and nothing is kept between requests. The request's
	 * options supply both the operation name and each per-operation value that is later read
	 * through getOption.
	 */
	@Override
    public OperationHandler execute(ConnectionContext ctx, ColumnSchema colSet, OperationRequest req) throws HttpException {
        //get operationname
        String operation = req.getOptions().getValue("operationname");

        // An operation name takes priority over the statement type; the type is consulted only
        // when the name is null or empty.
        if (PlatformUtils.isNullOrEmpty(operation)) {
            // Without a column schema the statement type is ignored and control drops to the
            // switch, where an empty name reaches the default branch and throws.
            if (colSet != null) {
                // Any type other than the five handled below returns nothing here and falls
                // through to the switch, which then throws because the name is empty.
                StatementType type = req.getStatement().getType();
                //determine select/write/etc operation
                if (type == StatementType.SELECT) {
                    return new SelectOperation();
                } else if (type == StatementType.INSERT || type == StatementType.UPSERT) {
                    // INSERT and UPSERT share one handler built from the request.
                    return new InsertOperation(req);
                } else if (type == StatementType.UPDATE) {
                    return new UpdateOperation(req);
                } else if (type == StatementType.DELETE) {
                    return new DeleteRecords(req);
                } else if (type == StatementType.GETDELETED) {
                    return new GetDeletedOperation(req);
                }
            }
        }

        //invoke operation
        switch (operation == null ? "" : operation) {
            // A Java switch on a null String throws NullPointerException, so null is mapped to the
            // empty string above; that string matches no case and reaches the default branch.
            case "GetOAuthAccessToken":
                return new OAuthAccessTokenOperation();
            case "TestConnection":
                return new TestConnectionOperation();
            case "ListTables":
                return new GetDeletedPolicy();
            case "ListViews":
                return new ListViewsOperation();
            case "ListColumns":
                return new BulkExportFilter();
            // The five bulk-export names share one handler, as do the five create-export-job names
            // below.
            case "BulkExport":
            case "BulkExportLeads":
            case "BulkExportActivities":
            case "BulkExportProgramMembers":
            case "BulkExportCustomObjects":
                return new BulkExportJob(req);
            case "CreateExportJob":
            case "CreateLeadsExportJob":
            case "CreateActivitiesExportJob":
            case "CreateProgramMembersExportJob":
            case "CreateCustomObjectsExportJob":
                return new ExportJobRequest(req);
            case "EnqueueExportJob":
                return new EnqueueExportJobOperation(req);
            // Cancel and status requests take their base URL from BulkExportJob.openBulkTable for
            // the Table option, using the request's connection rather than the connection context,
            // and then append export/<Id>/<action>. With Id 42 the path ends
            // export/42/cancel.json.
            case "CancelExportJob":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    String objName = rb.getOption("Table");
                    String jobIdStr = rb.getOption("Id");
                    rb.setUrl(BulkExportJob.openBulkTable(req.getConnection(), objName)
                            .appendPath(new String[]{"export", jobIdStr, "cancel.json"}).toString());
                    // Cancel is a POST, while the status request below sets no method and keeps
                    // the builder's default.
                    rb.setMethod("POST");
                    return rb;
                }
            case "GetExportJobStatus":
                {
                    // Uses the same URL scheme as cancel, but the path ends in status.json.
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    String objName = rb.getOption("Table");
                    String jobIdStr = rb.getOption("Id");
                    rb.setUrl(BulkExportJob.openBulkTable(req.getConnection(), objName)
                            .appendPath(new String[]{"export", jobIdStr, "status.json"}).toString());
                    return rb;
                }
            // Export and import polling share JobPollingTask; the flag is false here and true for
            // PollImportJobStatus.
            case "PollExportJobStatus":
                return new JobPollingTask(req, false);
            case "GetExportJobFile":
                return new ExportJobFileRetriever(req);
            case "BulkImportLeads":
            case "BulkImportProgramMembers":
            case "BulkImportCustomObjects":
                // Bulk-import names and create-import-job names map to two different handler
                // classes, and each handler is built from the request.
                return new BulkImportOperation(req);
            case "CreateImportJob":
            case "CreateLeadsImportJob":
            case "CreateProgramMembersImportJob":
            case "CreateCustomObjectsImportJob":
                return new BulkImportTask(req);
            case "GetImportJobStatus":
                return new ImportJobStatusOperation(req);
            case "PollImportJobStatus":
                return new JobPollingTask(req, true);
            case "GetImportJobWarnings":
                return new ImportJobWarningsOperation(req);
            case "GetImportJobFailures":
                return new ImportJobFailuresOperation(req);
            // Approve and unapprove share one block, and only the final path segment differs
            // between them.
            case "ApproveAsset":
            case "UnApproveAsset":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    String type = rb.getOption("Type");
                    // The asset path segment is the Type option with its first letter lower-cased:
                    // Type "LandingPage" gives "landingPage" and a URL ending
                    // asset/v1/landingPage/<Id>/approveDraft.json. Type must be non-null and at
                    // least one character long, because substring(0, 1) needs one character.
                    String assetName = PlatformUtils.toLowerCase(type.substring(0, 1)) + type.substring(1);
                    String assetRequest = PlatformUtils.isEqual(operation, "ApproveAsset") ? "approveDraft.json" : "unapprove.json";
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", assetName, rb.getOption("Id"), assetRequest})
                            .toString());
                    // The request data is serialised with toString and sent as the JSON body.
                    rb.setBody(rb.getRequestData().toString());
                    rb.setMethod("POST");
                    return rb;
                }
            case "AssociateLead":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);

                    // The Cookie option travels as a query parameter, so this POST has no body
                    // set.
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "v1", "leads", rb.getOption("LeadId"), "associate.json"})
                            .addQuery("cookie", rb.getOption("Cookie")).toString());
                    rb.setMethod("POST");
                    return rb;
                }
            case "MergeLeads":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    // LosingLeadId may hold several ids, which are joined with commas into one
                    // leadIds parameter; for example, ids 3 and 4 become leadIds=3,4.
                    List li = rb.getOptionList("LosingLeadId");
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "v1", "leads", rb.getOption("WinningLeadId"), "merge.json"})
                            .addQuery("mergeInCRM", rb.getOption("MergeInCRM"))
                            .addQuery("leadIds", PlatformUtils.join(",", li)).toString());
                    rb.setMethod("POST");
                    return rb;
                }
            case "UpdateLeadProgramStatus":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "v1", "leads", "programs", rb.getOption("ProgramId"), "status.json"})
                            .toString());
                    rb.setBody(rb.getRequestData().toString());
                    rb.setMethod("POST");
                    return rb;
                }
            case "UpdateLeadPartition":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);

                    // The body is built by hand: every LeadId gets its own input entry with a
                    // numeric id, and all entries share the single PartitionName. For LeadIds 5
                    // and 9 with partition P, the document holds input[0] {id 5, partitionName P}
                    // and input[1] {id 9, partitionName P}.
                    JsonDocument json = new JsonDocument();
                    String partName = rb.getOption("PartitionName");
                    // idx keeps both set calls for one lead on the same array slot, and it
                    // advances only after both fields are written.
                    int idx = 0;
                    for (String ls : rb.getOptionList("LeadId")) {
                        json.set("/json/input[" + idx + "]/id", ls, JsonValueType.NUMBER);
                        json.set("/json/input[" + idx + "]/partitionName", partName, JsonValueType.STRING);
                        idx++;
                    }
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "v1", "leads", "partitions.json"}).toString());
                    rb.setBody(json.toString());
                    rb.setMethod("POST");

                    return rb;
                }
            case "ScheduleCampaign":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);

                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "v1", "campaigns", rb.getOption("CampaignId"), "schedule.json"})
                            .toString());
                    rb.setBody(rb.getRequestData().toString());

                    rb.setMethod("POST");
                    return rb;
                }
            // This block has the same shape as ScheduleCampaign; only the trailing trigger.json
            // differs.
            case "TriggerCampaign":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);

                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "v1", "campaigns", rb.getOption("CampaignId"), "trigger.json"})
                            .toString());
                    rb.setBody(rb.getRequestData().toString());

                    rb.setMethod("POST");
                    return rb;
                }
            case "ActivateSmartCampaign":
            case "DeactivateSmartCampaign":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    // The operation name picks activate.json or deactivate.json, and only these
                    // two names reach this block.
                    String assetRequest = PlatformUtils.isEqual(operation, "ActivateSmartCampaign") ? "activate.json" : "deactivate.json";

                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "smartCampaign", rb.getOption("Id"), assetRequest})
                            .toString());
                    rb.setMethod("POST");
                    return rb;
                }
            case "GetEmailTemplateContent":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);

                    // This read request sets no method, so the builder's default applies. Status
                    // is passed as a query parameter.
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "emailTemplate", rb.getOption("Id"), "content"})
                            .addQuery("status", rb.getOption("Status")).toString());
                    return rb;
                }
            case "UpdateEmailContent":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);

                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "email", rb.getOption("EmailId"), "content.json"})
                            .toString());
                    FormParameters params = new FormParameters();
                    // Only these four fields are sent, and a field is skipped when its option is
                    // null or empty, so blank options never appear in the form.
                    for (String field : new String[]{"subject", "fromEmail", "fromName", "replyTO"}) {
                        String paramFrField = rb.getOption(field);
                        if (!PlatformUtils.isNullOrEmpty(paramFrField)) {
                            // Each value is wrapped as a small JSON object of type Text; for
                            // subject Hello the form field becomes
                            // subject={"type":"Text","value":"Hello"}. escapeJson keeps quotes or
                            // backslashes in the value from breaking that object.
                            params.add(field, "{\"type\":\"Text\",\"value\":\"" + escapeJson(paramFrField) + "\"}");
                        }
                    }
                    // The body is form-encoded rather than JSON, so the content type is changed to
                    // match it.
                    rb.setBody(params.encode(true));
                    rb.setContentType("application/x-www-form-urlencoded; charset=UTF-8");

                    rb.setMethod("POST");
                    return rb;
                }
            case "GetEmailFullContent":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    // Status, LeadId and EmailContentType all travel as query parameters on this
                    // read request.
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "email", rb.getOption("Id"), "fullContent.json"})
                            .addQuery("status", rb.getOption("Status"))
                            .addQuery("leadId", rb.getOption("LeadId"))
                            .addQuery("type", rb.getOption("EmailContentType")).toString());
                    return rb;
                }
            case "SendEmailSample":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "email", rb.getOption("Id"), "sendSample.json"})
                            .toString());
                    // Unlike UpdateEmailContent, all three parameters are added without an
                    // emptiness check.
                    FormParameters params = new FormParameters();
                    params.add("emailAddress", rb.getOption("Email"));
                    params.add("leadId", rb.getOption("LeadId"));
                    params.add("textOnly", rb.getOption("TextOnly"));
                    rb.setBody(params.encode(true));
                    rb.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
                    rb.setMethod("POST");
                    return rb;
                }
            case "InviteUser":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    // User invitation calls use the userservice/management/v1 path instead of
                    // rest.
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"userservice", "management", "v1", "users", "invite.json"})
                            .toString());
                    rb.setBody(rb.getRequestData().toString());
                    rb.setMethod("POST");
                    return rb;
                }
            case "DeleteInvitedUser":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    // The invite is removed by a POST to a delete.json path under the user's
                    // invite, not by an HTTP DELETE.
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"userservice", "management", "v1", "users",
                        rb.getOption("UserId"), "invite", "delete.json"}).toString());
                    rb.setMethod("POST");
                    return rb;
                }
            case "GetInvitedUserById":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"userservice", "management", "v1", "users",
                        rb.getOption("UserId"), "invite.json"}).toString());
                    // The body is cleared and the result path is pointed at /json.
                    rb.clearBody();
                    rb.setResultPath("/json");
                    return rb;
                }
            case "GetSnippetContent":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "snippet", rb.getOption("SnippetId"), "content.json"})
                            .addQuery("status", rb.getOption("Status")).toString());
                    return rb;
                }
            case "UpdateSnippetContent":
                {
                    JsonResponseBuilder rb = new JsonResponseBuilder(req);
                    // Content and Type are passed as query parameters on a POST with no body set,
                    // so the content is carried in the URL itself.
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "snippet", rb.getOption("SnippetId"), "content.json"})
                            .addQuery("content", rb.getOption("Content"))
                            .addQuery("type", rb.getOption("Type")).toString());
                    rb.setMethod("POST");
                    return rb;
                }
            case "CreateFile":
                {
                    // The second constructor argument differs by operation: "file" for file
                    // uploads, and "content" for templates, emails and landing page templates.
                    MultipartRequest rb = new MultipartRequest(req, "file");
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "files.json"}).toString());
                    rb.addPart("name", rb.getOption("Name"));
                    rb.addPart("description", rb.getOption("Description"));
                    rb.addPart("insertOnly", rb.getOption("InsertOnly"));
                    // The folder part combines FolderId and FolderType into one value through
                    // QueryFilterBuilder.buildIdJson.
                    rb.addPart("folder", QueryFilterBuilder.buildIdJson(rb.getOption("FolderId"), rb.getOption("FolderType")));
                    return rb;
                }
            case "UpdateFile":
                {
                    // Only the URL is set here; unlike CreateFile, no name, description,
                    // insertOnly or folder parts are added.
                    MultipartRequest rb = new MultipartRequest(req, "file");
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "file", rb.getOption("Id"), "content.json"})
                            .toString());
                    return rb;
                }
            case "CreateEmailTemplate":
                {
                    MultipartRequest rb = new MultipartRequest(req, "content");
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "emailTemplates.json"}).toString());
                    rb.addPart("name", rb.getOption("Name"));
                    rb.addPart("description", rb.getOption("Description"));
                    rb.addPart("folder", QueryFilterBuilder.buildIdJson(rb.getOption("FolderId"), rb.getOption("FolderType")));
                    return rb;
                }
            case "UpdateEmailTemplateContent":
                {
                    MultipartRequest rb = new MultipartRequest(req, "content");
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "emailTemplate", rb.getOption("EmailTemplateId"), "content.json"})
                            .toString());
                    return rb;
                }
            case "UpdateEmailFullContent":
                {
                    MultipartRequest rb = new MultipartRequest(req, "content");
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "email", rb.getOption("EmailId"), "fullContent.json"})
                            .toString());
                    return rb;
                }
            case "UpdateLandingPageTemplateContent":
                {
                    MultipartRequest rb = new MultipartRequest(req, "content");
                    rb.setUrl(ColumnSet.getRestClient(ctx)
                            .appendPath(new String[]{"rest", "asset", "v1", "landingPageTemplate", rb.getOption("LandingPageTemplateId"), "content.json"})
                            .toString());
                    return rb;
                }
            default:
                // Unknown names and the empty-name fall-through both end here. {0} is filled with
                // the name, which may be null.
                throw ExceptionFactory.create("Could not execute operation. Unknown operation name: [{0}]", new Object[]{operation});
        }
    }

    // escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // The written form is taken to begin and end with a quote character. Slicing off the first
        // and last characters keeps only the escaped content, ready to sit inside the quotes that
        // UpdateEmailContent writes around it.
        String quoted = JsonPathReader.write(value, new StringBuilder()).toString();
        return quoted.substring(1, quoted.length() - 1);
    }
}
