/*
 * Holds a fixed catalog of table and view definitions for a REST data source and hands it out as a
 * list of string arrays. getDefinitions creates a fresh list and has addDefinitions append one
 * array per entry, in the order the add calls appear below. Each array carries the entry kind,
 * then key/value pairs giving the title, description, API area, request path templates, write
 * paths, pagination and the insert, update and delete flags. The private key constants fix the
 * spelling of the shared property names. getDefinitions reads no shared state, so every call
 * rebuilds the same content.
 */
package FenvoZa;
import java.util.Hashtable;
import java.util.List;

/**
 * Every member is static, so callers reach the catalog through the class itself rather than
 * through an instance.
 */
public class MarketoSchemaCatalog {

    /**
     * The title pair sits right after the kind in every entry, so index 1 always holds this key
     * and index 2 the entry's name, for example "Activities" in the first entry.
     */
    final static private String TITLE_KEY = "title";

    /**
     * Wherever this key appears its value is TRUE; entries without it carry no such pair at all,
     * so it is the absence of the pair, not a FALSE value, that leaves pagination at its default.
     */
    final static private String DISABLE_PAGINATION_KEY = "other:disablePagination";

    /**
     * Only the NamedAccounts entry uses this key, and its value names the single column
     * crmIsDeleted.
     */
    final static private String EXCLUDED_COLUMNS_KEY = "other:excludedCols";

    /**
     * The three LeadChanges entries use this constant with the value leadchanges; the Activities
     * entry writes the same key as a literal string, which is equal in value, so a lookup by this
     * constant finds that pair too.
     */
    final static private String INTERNAL_TABLE_TYPE_KEY = "other:internalTableType";

    /**
     * Paired with TRUE on CustomObjects_Internal and on exactly the entries that also carry an
     * other:meta describe path; every other entry leaves the pair out.
     */
    final static private String IS_INTERNAL = "other:isinternal";

    /**
     * Used by CustomObjects_Internal alone, always with TRUE.
     */
    final static private String IS_TABLE_HIDDEN = "other:ishidden";

    /**
     * The value is a comma-separated list of request path templates; Channels, for example, lists
     * two: a lookup by name and a listing with {maxReturn} and {offset}. Templates mix {name} and
     * {{name}} placeholders and some end in *; this class stores those markers as plain text and
     * gives them no meaning of its own.
     */
    final static private String POSSIBLE_PATHS_KEY = "other:possiblePaths";

    /**
     * Every entry carries this pair, and Leads is the only one whose value is TRUE.
     */
    final static private String SUPPORT_GETDELETED_KEY = "other:supportGetDeleted";

    /**
     * Flags are stored as the strings "true" and "false" rather than booleans because every
     * element of an entry array is a String.
     */
    final static private String TRUE = "true";

    /**
     * Each entry sets other:isInsertable, other:isUpdateable and other:isDeletable explicitly, so
     * FALSE appears wherever a write operation is absent instead of the pair being left out.
     */
    final static private String FALSE = "false";

    private static Hashtable<String, Hashtable<String, String>> definitions = new Hashtable<String, Hashtable<String, String>>();

    /**
     * Returns a newly built ArrayList on each call, and addDefinitions creates new arrays each
     * time, so a caller may add, remove or reorder entries or overwrite array elements without
     * changing what the next call returns.
     */
    public static List<String[]> getDefinitions() {
        List<String[]> list = new java.util.ArrayList<String[]>();
        // The list starts empty, so after this call it holds exactly the entries appended below,
        // in the order of the add calls.
        addDefinitions(list);
        return list;
    }

    // Each entry starts with its kind (TABLE or VIEW), followed by alternating property keys and values.
    private static void addDefinitions(List<String[]> list) {
        // With the kind first and pairs after, every entry has an odd length: a key at odd index i
        // has its value at i + 1. Activities offers three path templates, one naming listId, one
        // naming leadIds, and a bare activities.json* as the last alternative.
        list.add(new String[] { "VIEW", TITLE_KEY, "Activities", "description",
                "Retrieve activities of different types after a specific datetime.", "other:api", "rest",
                "other:internalTableType", "activities", POSSIBLE_PATHS_KEY,
                "activities.json?listId={{listId}}&!=leadIds*,activities.json?leadIds={{leadIds}}&!=listId*,activities.json*",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // The plainest complete shape: the kind plus eight pairs (title, description, api, paths,
        // get-deleted and the three write flags) gives 17 elements.
        list.add(new String[] { "VIEW", TITLE_KEY, "ActivityTypes", "description", "Get available activity types.",
                "other:api", "rest", POSSIBLE_PATHS_KEY, "activities/types.json", SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Shares its single path with ActivityTypes; the extra other:subRepeatXPaths pair,
        // /json/result/attributes, is the only thing that sets the two entries apart besides title
        // and description.
        list.add(new String[] { "VIEW", TITLE_KEY, "ActivityTypesAttributes", "description",
                "Get available activity type attributes.", "other:api", "rest", POSSIBLE_PATHS_KEY,
                "activities/types.json", "other:subRepeatXPaths", "/json/result/attributes", SUPPORT_GETDELETED_KEY,
                FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // The only entry whose API area is bulk; both path templates use single-brace placeholders
        // such as {tableType}, {tableName} and {status}.
        list.add(new String[] { "VIEW", TITLE_KEY, "BulkExportJobs", "description",
                "Returns a list of bulk export jobs that were created in the past 7 days.", "other:api", "bulk",
                POSSIBLE_PATHS_KEY,
                "{tableType}/{tableName}/export.json?status={status},{tableType}/export.json?status={status}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // Has no other:api pair, and its one path template is campaigns.json*.
        list.add(new String[] { "VIEW", TITLE_KEY, "Campaigns", "description",
                "Query Campaigns for a Marketo organization.", POSSIBLE_PATHS_KEY, "campaigns.json*",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // Uses the same two request shapes as Channels, but the by-name placeholder is
        // {{channelName}} instead of {{name}}, and the subRepeatXPaths pair selects
        // /json/result/progressionStatuses.
        list.add(new String[] { "VIEW", TITLE_KEY, "ChannelProgressionStatuses", "description",
                "Query ProgressionStatuses of Channels for a Marketo organization.", "other:api", "rest/asset",
                POSSIBLE_PATHS_KEY,
                "channel/byName.json?name={{channelName}},channels.json?maxReturn={maxReturn}&offset={offset}",
                "other:subRepeatXPaths", "/json/result/progressionStatuses", SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // The first template looks a channel up by {{name}}; the second pages through
        // channels.json with {maxReturn} and {offset}.
        list.add(new String[] { "VIEW", TITLE_KEY, "Channels", "description",
                "Query Channels for a Marketo organization.", "other:api", "rest/asset",
                POSSIBLE_PATHS_KEY,
                "channel/byName.json?name={{name}},channels.json?maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // A writable TABLE with insert, update and delete paths, so all three flags are TRUE, and
        // insert and update share companies.json. Across the whole catalog each flag is TRUE
        // exactly where the matching path is present, so keep the two in step when editing an
        // entry.
        list.add(new String[] { "TABLE", TITLE_KEY, "Companies", IS_INTERNAL, TRUE,
                "description", "Query Companies in Marketo.", "other:api", "rest", "other:meta",
                "companies/describe.json", "other:deletePath", "companies/delete.json",
                "other:insertPath", "companies.json", "other:updatePath", "companies.json",
                POSSIBLE_PATHS_KEY, "companies.json*", "other:typeValuesFilterInterface", TRUE,
                "other:projectionParam", "fields", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE,
                "other:isUpdateable", TRUE, "other:isDeletable", TRUE });

        // Holds only the title, the internal and hidden markers and the four flags; it has no
        // description, API area or path templates, so lookups of those keys find nothing here.
        list.add(new String[] { "VIEW", TITLE_KEY, "CustomObjects_Internal", IS_INTERNAL, TRUE,
                IS_TABLE_HIDDEN, TRUE, SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE,
                "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Turns pagination off and takes its rows from /json/result/errors through the
        // subRepeatXPaths pair.
        list.add(new String[] { "VIEW", TITLE_KEY, "DailyErrorStatistics", "description",
                "Retrieve the count of each error users have encountered in the current day.", "other:api", "rest",
                POSSIBLE_PATHS_KEY, "stats/errors.json", "other:subRepeatXPaths", "/json/result/errors",
                SUPPORT_GETDELETED_KEY, FALSE, DISABLE_PAGINATION_KEY, TRUE, "other:isInsertable", FALSE,
                "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Same layout as DailyErrorStatistics, reading stats/usage.json and taking rows from
        // /json/result/users.
        list.add(new String[] { "VIEW", TITLE_KEY, "DailyUsageStatistics", "description",
                "Retrieve the number of API calls that specific users have consumed in the current day.", "other:api",
                "rest", POSSIBLE_PATHS_KEY, "stats/usage.json", "other:subRepeatXPaths", "/json/result/users",
                SUPPORT_GETDELETED_KEY, FALSE, DISABLE_PAGINATION_KEY, TRUE, "other:isInsertable", FALSE,
                "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // A single fixed path with no placeholders and pagination disabled.
        list.add(new String[] { "VIEW", TITLE_KEY, "EmailCCFields", "description",
                "Query Emails CC Fields for a Marketo organization.", "other:api", "rest/asset",
                POSSIBLE_PATHS_KEY, "email/ccFields.json", DISABLE_PAGINATION_KEY, TRUE,
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // The update path email/{id}.json is also the base of the first read template, which adds
        // ?status={{status}}; the third template is the paged listing with earliestUpdatedAt and
        // latestUpdatedAt placeholders.
        list.add(new String[] { "TABLE", TITLE_KEY, "Emails", "description",
                "Query emails for a Marketo organization.", "other:api", "rest/asset", "other:deletePath", "email/{id}/delete.json",
                "other:insertPath", "emails.json", "other:updatePath", "email/{id}.json", POSSIBLE_PATHS_KEY,
                "email/{id}.json?status={{status}},email/byName.json?name={{name}}&status={{status}}&folder={folder},emails.json?status={{status}}&folder={folder}&earliestUpdatedAt={earliestUpdatedAt}&latestUpdatedAt={latestUpdatedAt}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });
        // Has delete and update paths but no insert path, which is why other:isInsertable is FALSE
        // while the other two flags are TRUE.
        list.add(new String[] { "TABLE", TITLE_KEY, "EmailTemplates", "description",
                "Query email templates for a Marketo organization.", "other:api", "rest/asset",
                "other:deletePath", "emailTemplate/{id}/delete.json", "other:updatePath",
                "emailTemplate/{id}.json", POSSIBLE_PATHS_KEY,
                "emailTemplate/{id}.json?status={{status}},emailTemplate/byName.json?name={{name}}&status={{status}},emailTemplates.json?status={{status}}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // The template is chosen by {emailTemplateId} in the path itself, so this one template
        // serves every request.
        list.add(new String[] { "VIEW", TITLE_KEY, "EmailTemplatesUsedBy", "description",
                "Query email records which depend on a given email template.", "other:api", "rest/asset",
                POSSIBLE_PATHS_KEY, "emailTemplates/{emailTemplateId}/usedBy.json", SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // The first template takes {id} with no query string; the other two follow the by-name and
        // paged listing shapes.
        list.add(new String[] { "VIEW", TITLE_KEY, "Files", "description", "Query files for a Marketo organization.", "other:api", "rest/asset", POSSIBLE_PATHS_KEY,
                "file/{id}.json,file/byName.json?name={{name}},files.json?folder={folder}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // A single template that combines a path placeholder {folderId}, a {{folderType}} query
        // value and the paging placeholders.
        list.add(new String[] { "VIEW", TITLE_KEY, "FolderContents", "description",
                "Query Folders contents for a Marketo organization.", "other:api", "rest/asset", POSSIBLE_PATHS_KEY,
                "folder/{folderId}/content.json?type={{folderType}}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // The delete path carries a {type} query placeholder as well as {id}; the placeholder is
        // written {workspace} while the query parameter it fills is named workSpace.
        list.add(new String[] { "TABLE", TITLE_KEY, "Folders", "description",
                "Create, update, delete, and query Folders for a Marketo organization.", "other:api", "rest/asset",
                "other:deletePath", "folder/{id}/delete.json?type={type}", "other:insertPath",
                "folders.json", "other:updatePath", "folder/{id}.json", POSSIBLE_PATHS_KEY,
                "folder/{id}.json?type={{type}},folder/byName.json?name={{name}}&root={root}&workSpace={workspace},folders.json?root={root}&maxDepth={maxDepth}&workSpace={workspace}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // Same three-template read pattern as Emails, by id, by name and a paged listing, each
        // with {{status}}.
        list.add(new String[] { "TABLE", TITLE_KEY, "Forms", "description",
                "Create, update, delete and query Forms for a Marketo organization.", "other:api", "rest/asset",
                "other:deletePath", "form/{id}/delete.json", "other:insertPath", "forms.json",
                "other:updatePath", "form/{id}.json", POSSIBLE_PATHS_KEY,
                "form/{id}.json?status={{status}},form/byName.json?name={{name}}&status={{status}}&folder={folder},forms.json?status={{status}}&folder={folder}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // Every path is nested under {landingPageId}, the write paths add {id} for the section,
        // and the single read template runs with pagination disabled.
        list.add(new String[] { "TABLE", TITLE_KEY, "LandingPageContentSection", "description",
                "Create, update, delete, and query Content Sections of Landing Pages for a Marketo organization.",
                "other:api", "rest/asset", "other:deletePath",
                "landingPage/{landingPageId}/content/{id}/delete.json", "other:insertPath",
                "landingPage/{landingPageId}/content.json", "other:updatePath",
                "landingPage/{landingPageId}/content/{id}.json", POSSIBLE_PATHS_KEY,
                "landingPage/{landingPageId}/content.json?status={{status}}", DISABLE_PAGINATION_KEY, TRUE,
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // Its by-name template is the only one in the catalog that also carries {maxReturn} and
        // {offset}.
        list.add(new String[] { "TABLE", TITLE_KEY, "LandingPages", "description",
                "Create, update, delete and query Landing Pages for a Marketo organization.", "other:api", "rest/asset",
                "other:deletePath", "landingPage/{id}/delete.json", "other:insertPath",
                "landingPages.json", "other:updatePath", "landingPage/{id}.json", POSSIBLE_PATHS_KEY,
                "landingPage/{id}.json?status={{status}},landingPage/byName.json?name={{name}}&status={{status}}&maxReturn={maxReturn}&offset={offset},landingPages.json?status={{status}}&folder={folder}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // Read-only counterpart of LandingPageContentSection for templates: one read template
        // keyed by {id}, with pagination off.
        list.add(new String[] { "VIEW", TITLE_KEY, "LandingPageTemplateContent",
                "description",
                "Query landing page template contents for a Marketo organization.", "other:api", "rest/asset",
                POSSIBLE_PATHS_KEY, "landingPageTemplate/{id}/content.json?status={{status}}",
                DISABLE_PAGINATION_KEY, TRUE, SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE,
                "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Write paths are keyed by {id}, and the paged listing template can filter by {folder}.
        list.add(new String[] { "TABLE", TITLE_KEY, "LandingPageTemplates", "description",
                "Create, update, delete and query Landing Page Templates for a Marketo organization.", "other:api", "rest/asset",
                "other:deletePath", "landingPageTemplate/{id}/delete.json", "other:insertPath",
                "landingPageTemplates.json", "other:updatePath", "landingPageTemplate/{id}.json",
                POSSIBLE_PATHS_KEY,
                "landingPageTemplate/{id}.json?status={{status}},landingPageTemplate/byName.json?name={{name}}&status={{status}},landingPageTemplates.json?status={{status}}&folder={folder}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // The three LeadChanges entries share this internal type value and the same three path
        // templates; they differ in the subRepeatXPaths pair, which this entry leaves out.
        list.add(new String[] { "VIEW", TITLE_KEY, "LeadChanges", "description",
                "Query Lead changes.", INTERNAL_TABLE_TYPE_KEY, "leadchanges", "other:api", "rest",
                POSSIBLE_PATHS_KEY,
                "activities/leadchanges.json?listId={{listId}}&!=leadIds*,activities/leadchanges.json?leadIds={{leadIds}}&!=listId*,activities/leadchanges.json*",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // Same requests as LeadChanges, taking rows from /json/result/attributes.
        list.add(new String[] { "VIEW", TITLE_KEY, "LeadChangesAttributes",
                "description", "Query Lead changes attributes.", INTERNAL_TABLE_TYPE_KEY, "leadchanges", "other:api",
                "rest", POSSIBLE_PATHS_KEY,
                "activities/leadchanges.json?listId={{listId}}&!=leadIds*,activities/leadchanges.json?leadIds={{leadIds}}&!=listId*,activities/leadchanges.json*",
                "other:subRepeatXPaths", "/json/result/attributes", SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Same requests as LeadChanges, taking rows from /json/result/fields.
        list.add(new String[] { "VIEW", TITLE_KEY, "LeadChangesFields", "description",
                "Query fields of lead changes.", INTERNAL_TABLE_TYPE_KEY, "leadchanges", "other:api", "rest",
                POSSIBLE_PATHS_KEY,
                "activities/leadchanges.json?listId={{listId}}&!=leadIds*,activities/leadchanges.json?leadIds={{leadIds}}&!=listId*,activities/leadchanges.json*",
                "other:subRepeatXPaths", "/json/result/fields", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable",
                FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // One fixed path without placeholders.
        list.add(new String[] { "VIEW", TITLE_KEY, "LeadPartitions", "description",
                "Query Lead Partitions for a Marketo organization.", "other:api", "rest", POSSIBLE_PATHS_KEY,
                "leads/partitions.json", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE,
                "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // The lead is picked through {leadId} in the path.
        list.add(new String[] { "VIEW", TITLE_KEY, "LeadPrograms", "description",
                "Query program membership for leads.", "other:api", "rest", POSSIBLE_PATHS_KEY,
                "leads/{leadId}/programMembership.json", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE,
                "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // The only entry with the get-deleted pair set to TRUE. Its describe path
        // leads/describe2.json is the same one ListStaticMemberShip uses, and its
        // typeValuesFilterInterface value is the literal "true", equal to TRUE.
        list.add(new String[] { "TABLE", TITLE_KEY, "Leads", IS_INTERNAL, TRUE,
                "description", "Query Leads of a Marketo organization.", "other:api", "rest",
                "other:deletePath", "leads/delete.json", "other:insertPath", "leads.json",
                "other:updatePath", "leads.json", POSSIBLE_PATHS_KEY, "lists/{listId}/leads.json,leads/programs/{programId}.json,leads.json*",
                "other:meta", "leads/describe2.json", "other:typeValuesFilterInterface", "true",
                "other:projectionParam", "fields", SUPPORT_GETDELETED_KEY, TRUE, "other:isInsertable", TRUE,
                "other:isUpdateable", TRUE, "other:isDeletable", TRUE });

        // Reads static lists through the rest area with lists.json*, while StaticLists reads them
        // through rest/asset.
        list.add(new String[] { "VIEW", TITLE_KEY, "Lists", "description",
                "Query Static Lists for a Marketo organization from the Leads API.", "other:api", "rest", POSSIBLE_PATHS_KEY,
                "lists.json*", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // A read-only VIEW that still carries the column-description pairs other:meta and
        // other:projectionParam shared with Leads; its single path uses {listId}.
        list.add(new String[] { "VIEW", TITLE_KEY, "ListStaticMemberShip", IS_INTERNAL, TRUE,
                "description", "Query leads of a static list in Marketo.", "other:api", "rest", "other:meta",
                "leads/describe2.json", "other:projectionParam", "fields", POSSIBLE_PATHS_KEY, "lists/{listId}/leads.json", SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Pair order differs between entries (here other:meta comes before the write paths, in
        // Leads after them), so values have to be found by key rather than by position.
        list.add(new String[] { "TABLE", TITLE_KEY, "NamedAccounts", IS_INTERNAL, TRUE,
                "description", "Query Named Accounts for a Marketo organization.", "other:api", "rest",
                "other:meta", "namedaccounts/describe.json", "other:deletePath",
                "namedaccounts/delete.json", "other:insertPath", "namedaccounts.json",
                "other:updatePath", "namedaccounts.json", POSSIBLE_PATHS_KEY, "namedaccounts.json*",
                "other:typeValuesFilterInterface", TRUE, "other:projectionParam", "fields", EXCLUDED_COLUMNS_KEY,
                "crmIsDeleted", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // Follows the Companies layout: describe, delete, insert and update paths, with insert and
        // update sharing opportunities.json.
        list.add(new String[] { "TABLE", TITLE_KEY, "Opportunities", IS_INTERNAL, TRUE,
                "description", "Query Opportunities in Marketo.", "other:api", "rest", "other:meta",
                "opportunities/describe.json", "other:deletePath", "opportunities/delete.json",
                "other:insertPath", "opportunities.json", "other:updatePath",
                "opportunities.json", POSSIBLE_PATHS_KEY, "opportunities.json*",
                "other:typeValuesFilterInterface", TRUE, "other:projectionParam", "fields", SUPPORT_GETDELETED_KEY,
                FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE, "other:isDeletable", TRUE });

        // Same structure as Opportunities, with every path one level deeper under
        // opportunities/roles.
        list.add(new String[] { "TABLE", TITLE_KEY, "OpportunityRoles", IS_INTERNAL, TRUE,
                "description", "Query Opportunity Roles in Marketo.", "other:api", "rest",
                "other:deletePath", "opportunities/roles/delete.json", "other:insertPath",
                "opportunities/roles.json", "other:updatePath", "opportunities/roles.json",
                POSSIBLE_PATHS_KEY, "opportunities/roles.json*", "other:meta", "opportunities/roles/describe.json",
                "other:typeValuesFilterInterface", TRUE, "other:projectionParam", "fields", SUPPORT_GETDELETED_KEY,
                FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE, "other:isDeletable", TRUE });

        // Selects rows with other:repeatXPaths rather than subRepeatXPaths, taking
        // /json/result/costs from the program response; it has no write paths, so all three flags
        // are FALSE.
        list.add(new String[] { "VIEW", TITLE_KEY, "ProgramCosts", "description",
                "Query, insert and delete program cost relations for a Marketo organization.", "other:api", "rest/asset",
                POSSIBLE_PATHS_KEY, "program/{programId}.json", "other:repeatXPaths", "/json/result/costs",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // Insert goes to members/status.json while update goes to members.json; every path here
        // takes {programId} except the describe path, which has no placeholder.
        list.add(new String[] { "TABLE", TITLE_KEY, "ProgramMembers", IS_INTERNAL, TRUE,
                "description", "Query Program Members in Marketo.", "other:api", "rest",
                "other:deletePath", "programs/{programId}/members/delete.json", "other:insertPath",
                "programs/{programId}/members/status.json", "other:updatePath",
                "programs/{programId}/members.json", POSSIBLE_PATHS_KEY, "programs/{programId}/members.json*", "other:meta",
                "programs/members/describe.json", "other:typeValuesFilterInterface", TRUE, "other:projectionParam",
                "fields", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // Six read templates: four on programs.json with filterType set to id, programId, folderId
        // or workspace, one by name, and a last one with only the date and paging placeholders.
        list.add(new String[] { "TABLE", TITLE_KEY, "Programs", "description",
                "Create, update, delete, and query Programs for a Marketo organization.", "other:api", "rest/asset",
                "other:deletePath", "program/{id}/delete.json", "other:insertPath",
                "programs.json", "other:updatePath", "program/{id}.json", POSSIBLE_PATHS_KEY,
                "programs.json?filterType=id&filterValues={{id}}&earliestUpdatedAt={earliestUpdatedAt}&latestUpdatedAt={latestUpdatedAt}&maxReturn={maxReturn}&offset={offset},program/byName.json?name={{name}},programs.json?filterType=programId&filterValues={{programId}}&earliestUpdatedAt={earliestUpdatedAt}&latestUpdatedAt={latestUpdatedAt}&maxReturn={maxReturn}&offset={offset},programs.json?filterType=folderId&filterValues={{folderId}}&earliestUpdatedAt={earliestUpdatedAt}&latestUpdatedAt={latestUpdatedAt}&maxReturn={maxReturn}&offset={offset},programs.json?filterType=workspace&filterValues={{workspace}}&earliestUpdatedAt={earliestUpdatedAt}&latestUpdatedAt={latestUpdatedAt}&maxReturn={maxReturn}&offset={offset},programs.json?earliestUpdatedAt={earliestUpdatedAt}&latestUpdatedAt={latestUpdatedAt}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // One template reads a single program by {programId}, the other finds programs by
        // {{tagType}} and {{tagValue}}; rows come from /json/result/tags.
        list.add(new String[] { "VIEW", TITLE_KEY, "ProgramTags", "description",
                "Query tags relations for a Marketo organization.", "other:api", "rest/asset", POSSIBLE_PATHS_KEY,
                "program/{programId}.json,program/byTag.json?tagType={{tagType}}&tagValue={{tagValue}}&maxReturn={maxReturn}&offset={offset}",
                "other:subRepeatXPaths", "/json/result/tags", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable",
                FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Lives in the userservice/management area, repeats over /json itself and disables
        // pagination.
        list.add(new String[] { "VIEW", TITLE_KEY, "Roles", "description",
                "Query roles. Requires permissions: 'Access User Management Api' and 'Access Users'.",
                "other:api", "userservice/management", POSSIBLE_PATHS_KEY, "users/roles.json",
                "other:repeatXPaths", "/json", DISABLE_PAGINATION_KEY, TRUE, SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Same layout as Companies: a describe path, a shared insert and update path, and all
        // three flags TRUE.
        list.add(new String[] { "TABLE", TITLE_KEY, "SalesPersons", IS_INTERNAL, TRUE,
                "description", "Query Sales Persons in Marketo.", "other:api", "rest",
                "other:meta", "salespersons/describe.json", "other:deletePath", "salespersons/delete.json",
                "other:insertPath", "salespersons.json", "other:updatePath",
                "salespersons.json", POSSIBLE_PATHS_KEY, "salespersons.json*",
                "other:typeValuesFilterInterface", TRUE, "other:projectionParam", "fields", SUPPORT_GETDELETED_KEY,
                FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE, "other:isDeletable", TRUE });

        // Segmentations and Segments use a single-brace {status} placeholder, where the other
        // asset templates write {{status}}.
        list.add(new String[] { "VIEW", TITLE_KEY, "Segmentations", "description",
                "Query segmentations for a Marketo organization.", "other:api", "rest/asset", POSSIBLE_PATHS_KEY,
                "segmentation.json?status={status}", DISABLE_PAGINATION_KEY, TRUE, SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // {segmentationId} in the path picks the parent segmentation; unlike Segmentations, this
        // entry leaves pagination on.
        list.add(new String[] { "VIEW", TITLE_KEY, "Segments", "description",
                "Query segments for a Marketo organization.", "other:api", "rest/asset", POSSIBLE_PATHS_KEY,
                "segmentation/{segmentationId}/segments.json?status={status}", SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Both read templates follow the usual asset shapes, with {isActive} as the extra filter
        // placeholder on the listing.
        list.add(new String[] { "TABLE", TITLE_KEY, "SmartCampaigns", "description",
                "Query Smart Campaigns for a Marketo organization.", "other:api", "rest/asset",
                "other:deletePath", "smartCampaign/{id}/delete.json", "other:insertPath",
                "smartCampaigns.json", "other:updatePath", "smartCampaign/{id}.json", POSSIBLE_PATHS_KEY,
                "smartCampaign/{id}.json,smartCampaigns.json?isActive={isActive}&folder={folder}&earliestUpdatedAt={earliestUpdatedAt}&latestUpdatedAt={latestUpdatedAt}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // Repeats over each filter and, within it, over its conditions; both paths sit under
        // /json/result/rules/filters of the includeRules=true request.
        list.add(new String[] { "VIEW", TITLE_KEY, "SmartListFilterConditions", "description",
                "Query filters of smart lists in a Marketo organization.", "other:api", "rest/asset",
                POSSIBLE_PATHS_KEY, "smartList/{smartListId}.json?includeRules=true", DISABLE_PAGINATION_KEY, TRUE,
                "other:repeatXPaths", "/json/result/rules/filters", "other:subRepeatXPaths", "/json/result/rules/filters/conditions",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // Same request as the other smart list rule views, stopping at the filters level with no
        // sub-repeat.
        list.add(new String[] { "VIEW", TITLE_KEY, "SmartListFilters", "description",
                "Query filters of smart lists in a Marketo organization.", "other:api", "rest/asset", POSSIBLE_PATHS_KEY,
                "smartList/{smartListId}.json?includeRules=true", DISABLE_PAGINATION_KEY, TRUE, "other:repeatXPaths",
                "/json/result/rules/filters", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE,
                "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Only deletion has a path, so isDeletable is TRUE and the other two flags FALSE; the five
        // read templates reach smart lists through a campaign, a program, an id, a name or a paged
        // listing.
        list.add(new String[] { "TABLE", TITLE_KEY, "SmartLists", "description",
                "Query Smart Lists for a Marketo organization.", "other:api", "rest/asset", "other:deletePath",
                "smartList/{id}/delete.json", POSSIBLE_PATHS_KEY,
                "smartCampaign/{smartCampaignId}/smartList.json,program/{programId}/smartList.json,smartList/{id}.json,smartList/byName.json?name={{name}},smartLists.json?folder={folder}&earliestUpdatedAt={earliestUpdatedAt}&latestUpdatedAt={latestUpdatedAt}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", TRUE });

        // Repeats over /json/result/rules/triggers of the same includeRules=true request the
        // filter views use.
        list.add(new String[] { "VIEW", TITLE_KEY, "SmartListTriggers", "description",
                "Query rules of smart lists in a Marketo organization.", "other:api", "rest/asset", POSSIBLE_PATHS_KEY,
                "smartList/{smartListId}.json?includeRules=true", DISABLE_PAGINATION_KEY, TRUE, "other:repeatXPaths",
                "/json/result/rules/triggers", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE,
                "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Two read templates, by id and a paged listing, both with {{status}}.
        list.add(new String[] { "TABLE", TITLE_KEY, "Snippets", "description",
                "Create, update, delete and query snippets for a Marketo organization.", "other:api", "rest/asset",
                "other:deletePath", "snippet/{id}/delete.json", "other:insertPath",
                "snippets.json", "other:updatePath", "snippet/{id}.json", POSSIBLE_PATHS_KEY,
                "snippet/{id}.json?status={{status}},snippets.json?status={{status}}&maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // Insert and delete share lists/{listId}/leads.json, which is also the second read
        // template; with no update path, isUpdateable is FALSE.
        list.add(new String[] { "TABLE", TITLE_KEY, "StaticListMembership", "description",
                "Query relations of static lists and leads in Marketo.", "other:api", "rest",
                "other:deletePath", "lists/{listId}/leads.json", "other:insertPath", "lists/{listId}/leads.json",
                POSSIBLE_PATHS_KEY, "leads/{id}/listMembership.json,lists/{listId}/leads.json", SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", TRUE, "other:isUpdateable", FALSE, "other:isDeletable", TRUE });

        // Reads by id, by name, or as a paged listing with folder and date placeholders; that
        // listing writes {offset} before {maxReturn}.
        list.add(new String[] { "TABLE", TITLE_KEY, "StaticLists", "description",
                "Query Static Lists for a Marketo organization.", "other:api", "rest/asset", "other:deletePath", "staticList/{id}/delete.json",
                "other:insertPath", "staticLists.json", "other:updatePath", "staticList/{id}.json", POSSIBLE_PATHS_KEY,
                "staticList/{id}.json,staticList/byName.json?name={{name}},staticLists.json?folder={folder}&earliestUpdatedAt={earliestUpdatedAt}&latestUpdatedAt={latestUpdatedAt}&offset={offset}&maxReturn={maxReturn}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", TRUE, "other:isUpdateable", TRUE,
                "other:isDeletable", TRUE });

        // Shares its one template with the first template of Tags but has pagination turned off.
        list.add(new String[] { "VIEW", TITLE_KEY, "TagAllowedValues", "description",
                "Query allowed values for tags in a Marketo organization.", "other:api", "rest/asset",
                POSSIBLE_PATHS_KEY, "tagType/byName.json?name={{tagType}}", DISABLE_PAGINATION_KEY, TRUE,
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // The second template pages through tagTypes.json with {maxReturn} and {offset}.
        list.add(new String[] { "VIEW", TITLE_KEY, "Tags", "description", "Query tags for a Marketo organization.", "other:api", "rest/asset", POSSIBLE_PATHS_KEY,
                "tagType/byName.json?name={{tagType}},tagTypes.json?maxReturn={maxReturn}&offset={offset}",
                SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE, "other:isUpdateable", FALSE,
                "other:isDeletable", FALSE });

        // Reads forms, either one by {formId} or a paged set, and takes rows from each form's
        // /json/result/thankYouList.
        list.add(new String[] { "VIEW", TITLE_KEY, "ThankYouList", "description",
                "Query form thank you pages for a Marketo organization.", "other:api", "rest/asset",
                POSSIBLE_PATHS_KEY, "form/{formId}.json,forms.json?maxReturn={maxReturn}&offset={offset}",
                "other:subRepeatXPaths", "/json/result/thankYouList", SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // The delete path carries {name}, {type} and {folderType} as query placeholders next to
        // {folderId}; with no update path, isUpdateable is FALSE.
        list.add(new String[] { "TABLE", TITLE_KEY, "Tokens", "description",
                "Create, delete, and query Tokens for a Marketo organization.", "other:api", "rest/asset",
                "other:deletePath", "folder/{folderId}/tokens/delete.json?name={name}&type={type}&folderType={folderType}",
                "other:insertPath", "folder/{folderId}/tokens.json",
                POSSIBLE_PATHS_KEY, "folder/{folderId}/tokens.json?folderType={{folderType}}", DISABLE_PAGINATION_KEY,
                TRUE, "other:repeatXPaths", "/json/result/tokens", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable",
                TRUE, "other:isUpdateable", FALSE, "other:isDeletable", TRUE });

        // Paging here uses {pageOffset} and {pageSize} rather than {maxReturn} and {offset};
        // update goes to users/{userId}/update.json and there is no insert path.
        list.add(new String[] { "TABLE", TITLE_KEY, "Users", "description",
                "Query users for a Marketo organization.", "other:api", "userservice/management",
                "other:deletePath", "users/{userId}/delete.json", "other:updatePath",
                "users/{userId}/update.json", POSSIBLE_PATHS_KEY, "users/{userId}/user.json,users/allusers.json?pageOffset={pageOffset}&pageSize={pageSize}",
                "other:repeatXPaths", "/json/", SUPPORT_GETDELETED_KEY, FALSE, "other:isInsertable", FALSE,
                "other:isUpdateable", TRUE, "other:isDeletable", TRUE });

        // Insert and delete paths are both keyed by {userId}, and reads come from a single
        // template with pagination disabled.
        list.add(new String[] { "TABLE", TITLE_KEY, "UserWorkspaceRoles", "description",
                "Query user roles for each workspace in Marketo.", "other:api", "userservice/management",
                "other:deletePath", "users/{userId}/roles/delete.json", "other:insertPath",
                "users/{userId}/roles/create.json", POSSIBLE_PATHS_KEY, "users/{userId}/roles.json",
                "other:repeatXPaths", "/json/", DISABLE_PAGINATION_KEY, TRUE, SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", TRUE, "other:isUpdateable", FALSE, "other:isDeletable", TRUE });

        // Its repeatXPaths value holds two comma-separated paths, /json/result and
        // /json/result/errors, whereas the daily entry uses subRepeatXPaths.
        list.add(new String[] { "VIEW", TITLE_KEY, "WeeklyErrorStatistics", "description",
                "Retrieve the count of each error users have encountered in the past 7 days.", "other:api", "rest",
                POSSIBLE_PATHS_KEY, "stats/errors/last7days.json", "other:repeatXPaths",
                "/json/result,/json/result/errors", SUPPORT_GETDELETED_KEY, FALSE, DISABLE_PAGINATION_KEY, TRUE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Same layout as WeeklyErrorStatistics, reading stats/usage/last7days.json and repeating
        // over /json/result and /json/result/users.
        list.add(new String[] { "VIEW", TITLE_KEY, "WeeklyUsageStatistics", "description",
                "Retrieve the number of API calls that specific users have consumed in the past 7 days.", "other:api",
                "rest", POSSIBLE_PATHS_KEY, "stats/usage/last7days.json", "other:repeatXPaths",
                "/json/result,/json/result/users", SUPPORT_GETDELETED_KEY, FALSE, DISABLE_PAGINATION_KEY, TRUE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });

        // Same layout as Roles, reading users/workspaces.json with pagination disabled.
        list.add(new String[] { "VIEW", TITLE_KEY, "Workspaces", "description",
                "Retrieve workspaces. Requires permissions: 'Access User Management Api' and 'Access Users'.",
                "other:api", "userservice/management", POSSIBLE_PATHS_KEY, "users/workspaces.json",
                "other:repeatXPaths", "/json", DISABLE_PAGINATION_KEY, TRUE, SUPPORT_GETDELETED_KEY, FALSE,
                "other:isInsertable", FALSE, "other:isUpdateable", FALSE, "other:isDeletable", FALSE });
    }

}
