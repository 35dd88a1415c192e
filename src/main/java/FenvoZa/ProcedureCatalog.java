/*
 * Holds a fixed table of procedures and turns its token strings into either "Name:Input,Input"
 * strings or ColumnInfo entries. Each row gives comma-separated names that share one spec, a
 * space-separated input list and a space-separated result list. all() strips type and path
 * suffixes for listing. fill() parses each token with TOKEN and attaches the JSON path, the array
 * flag and the aggregate flag as attributes. Both methods only read the static table.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The declared columns of the REST action procedures: inputs (direction 1) and result columns (direction 2). An input
 * "Name[:type][=path][*]" goes to the JSON body at /json/path (* an array: one element per comma-separated value, {0}
 * the index); a result column "Name[=path]" is read from /json/result/path (default: the name, first letter lower
 * case).
 */
public class ProcedureCatalog {
    /**
     * These array inputs are appended to two input specs. The string starts with a space so
     * concatenation keeps the tokens apart, and * marks both as arrays indexed by {0}.
     */
    private static final String TOKENS = " TokenName=input/tokens[{0}]/name* TokenValue=input/tokens[{0}]/value*";

    /**
     * Each row holds [0] the comma-separated procedure names sharing the spec, [1] the inputs
     * (direction 1) and [2] the result columns (direction 2). An empty spec yields no columns,
     * because its only token "" fails the TOKEN match.
     */
    private static final String[][] PROCEDURES = {
        {"GetOAuthAccessToken", "", "OAuthAccessToken OAuthExpiresIn:integer"},
        {"TestConnection", "", "Success:boolean"},
        {"ApproveAsset,UnApproveAsset", "Type Id", "Id"},
        {"AssociateLead", "LeadId Cookie", ""},
        {"MergeLeads", "LosingLeadId WinningLeadId MergeInCRM", ""},
        {"UpdateLeadProgramStatus", "ProgramId LeadIds:integer=input[{0}]/id* Status=status", "Id Status"},
        {"UpdateLeadPartition", "LeadId PartitionName", "Id Status"},
        {"ScheduleCampaign", "CampaignId RunAt:datetime=input/runAt CloneToProgramName=input/cloneToProgramName"
                + TOKENS, "Id"},
        {"TriggerCampaign", "CampaignId LeadIds:integer=input/leads[{0}]/id*" + TOKENS, "Id"},
        {"ActivateSmartCampaign,DeactivateSmartCampaign", "Id", "Id"},
        {"GetEmailTemplateContent", "Id Status", "Id Content Status"},
        {"UpdateEmailContent", "EmailId Subject FromEmail FromName ReplyTO", "Id"},
        {"GetEmailFullContent", "Id Status LeadId EmailContentType", "Id Content Status"},
        {"SendEmailSample", "Id Email LeadId TextOnly", "Id"},
        {"InviteUser", "EmailAddress=emailAddress FirstName=firstName LastName=lastName UserId=userid Reason=reason"
                + " ApiOnly:boolean=apiOnly ExpiresAt:datetime=expiresAt"
                + " AccessRoleId:integer=userRoleWorkspaces[{0}]/accessRoleId*"
                + " WorkspaceId:integer=userRoleWorkspaces[{0}]/workspaceId*", "UserId=userid EmailAddress"},
        {"DeleteInvitedUser", "UserId", ""},
        {"GetInvitedUserById", "UserId", "UserId=/json/userid EmailAddress=/json/emailAddress FirstName=/json/firstName"
                + " LastName=/json/lastName Status=/json/status"},
        {"GetSnippetContent", "SnippetId Status", "Type Content"},
        {"UpdateSnippetContent", "SnippetId Content Type", "Id"},
        {"CreateFile", "Name File Description InsertOnly FolderId FolderType", "Id Name Size Url"},
        {"UpdateFile", "Id File", "Id Name Size Url"},
        {"CreateEmailTemplate", "Name Content Description FolderId FolderType", "Id Name Status"},
        {"UpdateEmailTemplateContent", "EmailTemplateId Content", "Id"},
        {"UpdateEmailFullContent", "EmailId Content", "Id"},
        {"UpdateLandingPageTemplateContent", "LandingPageTemplateId Content", "Id"},
        {"CancelExportJob,GetExportJobStatus", "Table Id",
                "Id=exportId Status=status NumberOfRecords=numberOfRecords FileSize=fileSize"},
        {"CreateExportJob,CreateLeadsExportJob,CreateActivitiesExportJob,CreateProgramMembersExportJob,"
                + "CreateCustomObjectsExportJob",
                "Table Columns UseAPINames FiltersAggregate:aggregate=filter Format=format"
                + " CreatedAtStartDate:datetime=filter/createdAt/startAt"
                + " CreatedAtEndDate:datetime=filter/createdAt/endAt"
                + " UpdatedAtStartDate:datetime=filter/updatedAt/startAt"
                + " UpdatedAtEndDate:datetime=filter/updatedAt/endAt"
                + " ActivityTypeIds:integer=filter/activityTypeIds[{0}]* ProgramId:integer=filter/programId"
                + " StaticListId:integer=filter/staticListId SmartListId:integer=filter/smartListId",
                "Id=exportId Status=status CreatedAt=createdAt"},
        {"EnqueueExportJob", "Table Id", "Id=exportId Status=status QueuedAt=queuedAt"},
        {"CreateImportJob,CreateLeadsImportJob,CreateProgramMembersImportJob,CreateCustomObjectsImportJob,"
                + "BulkImportLeads,BulkImportProgramMembers,BulkImportCustomObjects",
                "Table File Format PartitionName ListId LookupField ProgramId ProgramMemberStatus",
                "Id=batchId Status=status"},
        {"GetImportJobStatus", "Table Id", "Id=batchId Status=status LeadsProcessed=numOfLeadsProcessed"
                + " ObjectsProcessed=numOfObjectsProcessed RowsFailed=numOfRowsFailed"
                + " RowsWithWarning=numOfRowsWithWarning Message=message"},
        {"BulkExport,BulkExportLeads,BulkExportActivities,BulkExportProgramMembers,BulkExportCustomObjects",
                "Table Columns UseAPINames FiltersAggregate:aggregate Format CreatedAtStartDate:datetime"
                + " CreatedAtEndDate:datetime UpdatedAtStartDate:datetime UpdatedAtEndDate:datetime"
                + " ActivityTypeIds:integer* ProgramId:integer StaticListId:integer SmartListId:integer"
                + " PollingInterval:integer LocalPath", ""},
        {"PollExportJobStatus,PollImportJobStatus", "Table Id PollingInterval:integer", ""},
        {"GetExportJobFile,GetImportJobWarnings,GetImportJobFailures", "Table Id DownloadSize:long LocalPath", ""},
    };

    /**
     * The groups are 1 the name, 2 an optional type after a colon, 3 an optional path after =
     * (anything but *), and 4 a trailing * array marker; e.g. "LeadIds:integer=input[{0}]/id*"
     * gives LeadIds, integer, input[{0}]/id and *.
     */
    private static final Pattern TOKEN = Pattern.compile("(\\w+)(?::(\\w+))?(?:=([^*]+))?(\\*)?");

    /** Every procedure as "Name:Input,Input" (the metadata calls). */
    public static List<String> all() {
        List<String> out = new ArrayList<String>();
        for (String[] p : PROCEDURES) {
            for (String n : p[0].split(",")) {
                // Removes each :type or =path suffix up to the next space, then turns spaces into
                // commas; e.g. "CampaignId RunAt:datetime=input/runAt" gives "CampaignId,RunAt",
                // and an empty input spec gives "Name:".
                out.add(n + ":" + p[1].replaceAll("[:=]\\S*", "").replace(' ', ','));
            }
        }
        return out;
    }

    /** Adds the procedure's inputs, and its result columns unless {@code inputsOnly}, to the list. */
    public static <T extends ParameterList> T fill(T list, String procedure, boolean inputsOnly) {
        for (String[] p : PROCEDURES) {
            // Both sides are wrapped in commas and lower-cased, so the argument must equal one
            // whole entry of the row, ignoring case; e.g. "mergeleads" matches ",MergeLeads," but
            // "Merge" does not, and a null procedure becomes "null".
            if (!("," + p[0] + ",").toLowerCase().contains("," + String.valueOf(procedure).toLowerCase() + ",")) {
                continue;
            }
            // Direction 1 reads the input spec p[1] and direction 2 reads the result spec p[2];
            // inputsOnly stops after direction 1.
            for (int d = 1; d <= (inputsOnly ? 1 : 2); d++) {
                for (String t : p[d].split(" ")) {
                    Matcher m = TOKEN.matcher(t);
                    if (!m.matches()) {
                        continue;
                    }
                    String name = m.group(1);
                    // An explicit path wins. A result column without one defaults to its name with
                    // the first letter lowered (Status gives status), and an input without one
                    // gets no path.
                    String path = m.group(3) != null ? m.group(3)
                            : d == 2 ? Character.toLowerCase(name.charAt(0)) + name.substring(1) : null;
                    Hashtable<String, String> attributes = new Hashtable<String, String>();
                    if (path != null) {
                        // Inputs store the path as the JSON filter name and results store it as
                        // the xpath, in both cases exactly as written in the spec.
                        attributes.put(d == 1 ? "other:jsonfiltername" : "other:xpath", path);
                    }
                    // The * marker, even on a bare "Name*" token, flags the column as an array.
                    if (m.group(4) != null) {
                        attributes.put("other:isarray", "true");
                    }
                    if ("aggregate".equals(m.group(2))) {
                        attributes.put("other:aggregate", "true");
                    }
                    // The type defaults to string; the fifth argument is true only for inputs, and
                    // the sixth carries the direction, 1 or 2.
                    list.add(new ColumnInfo(name, m.group(2) == null ? "string" : m.group(2), 0, false, d == 1, d,
                            attributes));
                }
            }
        }
        return list;
    }
}
