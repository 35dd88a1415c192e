package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class BulkFilterPlanner extends FilterPlannerBase {
   /**
    * Keys are built by bulkKey. A limit of -1 means unlimited, and since exact-field keys are
    * looked up before "*", an explicit -1 overrides a wildcard limit.
    */
   private static final Hashtable<String, Integer> columnLimits = new Hashtable<>();
   private static final HashSet<String> bulkColumns = new HashSet<>();
   private final HashMap<String, SqlCondition> deferredRules = new HashMap<>();
   private final HashSet<String> usedObjects = new HashSet<>();
   private final List<SqlCondition> deferredFilters = new ArrayList<>();
   private QueryFilterBuilder queryPlan;
   private ObjectDescriptor currentObject = null;

   @Override
   protected FilterBuilder buildQueryPlan(TableMetadata table, SqlStatement statement) {
      if (!this.isSupported(statement.getTable())) {
         return null;
      } else {
         try {
            this.currentObject = ConfigReader.getObjectDescriptor(this.connection, statement.getTableName(), true);
            boolean useBulk = ColumnSet.shouldUseBulk(this.connection, this.settings, null,
               (TableSchema) this.currentObject);
            this.queryPlan = new QueryFilterBuilder(statement, this.currentObject, table, this.connection,
               true, null, 0);
            this.queryPlan.setBulk(useBulk);
         } catch (HttpException e) {
            this.error = e;
         }
         return this.queryPlan;
      }
   }

   @Override
   public PlanResult evaluate(QueryRequest request) throws Exception {
      SqlStatement statement = request.getQuery().getStatement();
      // With the bulk API, every statement except SELECT is reported as fully pushed down.
      if (ColumnSet.useBulkApi(this.connection)) {
         if (!(statement instanceof SelectStatement)) {
            return new PushdownResult(PushdownLevel.Complete);
         }
      } else if (statement instanceof UpdateStatement || statement instanceof DeleteStatement) {
         TableMetadata table = ConfigReader.getTableInfo(this.connection, statement.getTable());
         QueryFilterBuilder builder = (QueryFilterBuilder)this.buildQueryPlan(table, statement);
         if (builder == null) {
            return new PushdownResult(PushdownLevel.None);
         }

         try {
            builder.prepare();
         } catch (Exception e) {
            // Prepare failures are logged at level 3 and rethrown unchanged.
            this.connection.getLogger().log(3, LogMessages.QUERY_PREPARE_FAILED, e);
            throw e;
         }

         HashSet set = new HashSet();

         for(String name : builder.getFilterNames()) {
            set.add(PlatformUtils.normalizeName(builder.getFilter(name).getColumnName()));
         }

         boolean found = BulkJobOperation.findIdField(new FieldList(table), set, statement) != null;

         if (found) {
            return new PushdownResult(PushdownLevel.Complete);
         }
      }

      return new PushdownResult(PushdownLevel.None);
   }

   @Override
   protected boolean checkAccess(SqlNode node, NodeContext context) {
      if (this.error != null) {
         return false;
      } else if (this.queryPlan == null) {
         return super.checkAccess(node, context);
      } else {
         boolean allowed = super.checkAccess(node, context);
         Exception planError = this.queryPlan.getError();
         if (planError != null) {
            this.error = planError;
            return false;
         } else {
            String objectName = this.currentObject.getName();
            if (this.queryPlan.isBulk()) {
               // An end bound on updatedAt without a start bound is taken off the server filters
               // for ProgramMembers.
               if (PlatformUtils.equalsIgnoreCase(objectName, "ProgramMembers") && this.queryPlan.hasFilter("updatedAt/endAt") && !this.queryPlan.hasFilter("updatedAt/startAt")) {
                  allowed = this.clearFilterColumn("updatedAt/endAt") && allowed;
               }

               // Some filters don't count as "other" filters against date ranges. ProgramMembers
               // always drops one from the count, and Activities drops one when activityTypeIds is
               // present. For example, Activities with activityTypeIds, updatedAt/startAt and
               // leadId gives 3 - 1 = 2 > 1, so the date filters are cleared.
               int filterCount = this.queryPlan.getFilterNames().size();
               if (PlatformUtils.equalsIgnoreCase("ProgramMembers", objectName)) {
                  --filterCount;
               }

               if (FieldMetadata.isActivitiesTable(this.currentObject) && this.queryPlan.hasFilter("activityTypeIds")) {
                  --filterCount;
               }

               int dateFilterCount = 0;
               String[] dateFilters = new String[]{"updatedAt/startAt", "updatedAt/endAt", "createdAt/startAt", "createdAt/endAt"};

               for(String name : dateFilters) {
                  if (this.queryPlan.hasFilter(name)) {
                     ++dateFilterCount;
                  }
               }

               // Date range filters cannot be combined with other filters.
               if (dateFilterCount > 0 && filterCount > dateFilterCount) {
                  for(String name : dateFilters) {
                     this.clearFilterColumn(name);
                  }

                  allowed = false;
               }

               FieldDef mirrorField = null;

               // Only one distinct mirror column, compared case-insensitively, may be filtered on.
               // A second one sets error and rejects the node.
               for(String name : this.queryPlan.getFilterNames()) {
                  FieldDef field = this.queryPlan.getFilter(name).getField();
                  if (FieldMetadata.isMirrorField(field)) {
                     if (mirrorField != null && !PlatformUtils.equalsIgnoreCase(field.getName(), mirrorField.getName())) {
                        this.error = Messages.formatError("Invalid filter combination: {0}, {1}. Filtering by multiple mirror columns is not supported.", mirrorField.getName(), field.getName());
                        return false;
                     }

                     mirrorField = field;
                  }
               }
            } else {
               // Only the primary type-value filter stays on the server. The others are moved to
               // local evaluation.
               if (FieldMetadata.hasTypeValuesFilterInterface(this.currentObject) && !this.queryPlan.isBulk()) {
                  HashSet extraFilters = new HashSet();
                  FilterEntry primary = this.pickPrimaryFilter();

                  for(String name : this.queryPlan.getFilterNames()) {
                     FilterEntry entry = this.queryPlan.getFilter(name);
                     if (FieldMetadata.isTypeValueFilter(entry.getField()) && primary != entry) {
                        extraFilters.add(name);
                     }
                  }

                  allowed = this.clearFilters(extraFilters) && allowed;
               }

               // Unless status is filtered as "approved", id and name filters are evaluated
               // locally.
               if (PlatformUtils.equalsIgnoreCase(objectName, "LandingPageTemplates") && !PlatformUtils.equalsIgnoreCase(this.queryPlan.getFilterValue("status"), "approved")) {
                  allowed = this.clearFilterColumn("id") && allowed;
                  allowed = this.clearFilterColumn("name") && allowed;
               }

               // For these combinations the whole WHERE clause is also applied locally.
               if (allowed
                  && (PlatformUtils.equalsIgnoreCase(objectName, "Folders") && this.queryPlan.hasFilter("parentId") || PlatformUtils.equalsIgnoreCase(objectName, "LandingPageTemplates") && this.queryPlan.hasFilter("folderType"))) {
                  this.addClause(this.whereClause, ClauseType.Where);
                  allowed = false;
               }

               if (PlatformUtils.equalsIgnoreCase(objectName, "StaticListMembership")) {
                  FilterEntry idFilter = this.queryPlan.getFilter("id");
                  FilterEntry listIdFilter = this.queryPlan.getFilter("listId");
                  // Only one of id and listId stays pushed down. listId is kept when it is an
                  // equality and id is an IN list of more than 10 items. Otherwise id is kept.
                  // Either way the node is rejected.
                  if (idFilter != null && listIdFilter != null) {
                     if (listIdFilter.getOperator() == Operator.EQUAL && idFilter.getOperator() == Operator.IN && !hasSmallInList(idFilter.getClause())) {
                        this.clearFilterColumn("id");
                     } else {
                        this.clearFilterColumn("listId");
                     }

                     return false;
                  }
               }

               return this.executePlan() && allowed;
            }

            return allowed;
         }
      }
   }

   /**
    * Filters that the resolved URL template can't take are moved to local evaluation. A missing
    * template rejects the node.
    */
   private boolean executePlan() {
      try {
         this.queryPlan.applyDefaultFilters();
         UrlTemplate template = this.queryPlan.resolveUrlTemplate();
         return template == null ? false : this.clearFilters(template.getUnmatchedParams(this.queryPlan.getFilterNames()));
      } catch (HttpException e) {
         this.error = e;
         return false;
      }
   }

   /**
    * Returns true when the filter is absent or has no clause. Otherwise the clause goes to the
    * local WHERE and the result is false. The filter is removed from the plan in both cases.
    */
   private boolean clearFilterColumn(String name) {
      FilterEntry filter = this.queryPlan.getFilter(name);
      if (filter == null) {
         return true;
      } else {
         boolean ok = true;
         SqlCondition rule = filter.getClause();
         if (rule != null) {
            this.addClause(rule, ClauseType.Where);
            ok = false;
         }
         this.queryPlan.removeFilter(name);
         return ok;
      }
   }

   /**
    * Mirror-field filters are never cleared here. An empty set leaves everything as is.
    */
   private boolean clearFilters(HashSet<String> map) {
      if (ColumnSet.isEmptySet(map)) {
         return true;
      } else {
         boolean ok = true;

         for(String name : map) {
            if (!FieldMetadata.isMirrorField(this.queryPlan.getFilter(name).getField())) {
               ok = this.clearFilterColumn(name) && ok;
            }
         }

         return ok;
      }
   }

   /**
    * A key field replaces a non-key best. Otherwise an entry replaces best when it has no value
    * list but best has one, or when its list is shorter. Ties keep the earlier entry, so the order
    * from getFilterKeys decides them.
    */
   private FilterEntry pickPrimaryFilter() {
      FilterEntry best = null;
      boolean keys = ConfigReader.readBooleanOption(this.connection);

      for(String name : this.queryPlan.getFilterKeys(keys)) {
         FilterEntry entry = this.queryPlan.getFilter(name);
         if (FieldMetadata.isTypeValueFilter(entry.getField())) {
            if (best == null) {
               best = entry;
            } else if (entry.getField().isKey() && !best.getField().isKey()) {
               best = entry;
            } else {
               List values = entry.getValues();
               if (values == null) {
                  if (best.getValues() != null) {
                     best = entry;
                  }
               } else if (values.size() < (best.getValues() == null ? 0 : best.getValues().size())) {
                  best = entry;
               }
            }
         }
      }

      return best;
   }

   @Override
   protected boolean isMirrorQuery(SqlNode node) {
      return FieldMetadata.isRestAssetApi(this.currentObject);
   }

   @Override
   protected void skipFilter(SqlNode node) {
      // A condition whose operand was pushed but which was not itself pushed is ignored here.
      // Every other node goes to the base class.
      if (node instanceof SqlCondition) {
         SqlCondition condition = (SqlCondition)node;
         if (this.pushedNodes == null || !this.pushedNodes.contains(condition.getOperand()) || this.pushedNodes.contains(condition)) {
            return;
         }
      }

      super.skipFilter(node);
   }

   @Override
   protected Object resolveFilter(SqlCondition condition, TableReference tableReference, String s) throws HttpException {
      String tableName = PlatformUtils.normalizeName(tableReference.getName());
      ObjectDescriptor object = PlatformUtils.equalsIgnoreCase(tableName, this.currentObject.getName()) ? this.currentObject : ConfigReader.getObjectDescriptor(this.connection, tableName, true);
      int limit = getColumnLimit(object, s, this.queryPlan.isBulk());
      SlicingMode mode;
      // A limited column is sliced with RestrictedIn. Only the first sliced filter per table is
      // used, except for Activities, and later ones are deferred to the local WHERE.
      if (limit != -1) {
         if (this.usedObjects.contains(tableName) && !PlatformUtils.equalsIgnoreCase("Activities", tableName)) {
            this.deferredFilters.add(condition);
            return null;
         }

         mode = new SlicingMode(SlicingMode.SlicingType.RestrictedIn, limit);
      } else {
         // A non-bulk column is always evaluated locally. An IN list of at most 10 items on a
         // table with no slice yet is also remembered, and a later one for the same table replaces
         // it.
         if (!isBulkColumn(object, s, this.queryPlan.isBulk())) {
            if (!this.usedObjects.contains(tableName) && hasSmallInList(condition)) {
               this.deferredRules.put(tableName, condition);
            }

            this.deferredFilters.add(condition);
            return null;
         }

         mode = new SlicingMode(SlicingMode.SlicingType.Ultimate);
      }

      this.usedObjects.add(tableName);
      return mode;
   }

   @Override
   protected void finishPlan(SqlQuery plan) {
      // Remembered rules are sliced only for tables that still have no slice. Such a rule is also
      // in deferredFilters, so it is applied locally as well.
      for(String name : PlatformUtils.keysOf(this.deferredRules)) {
         if (!this.usedObjects.contains(name)) {
            this.addSlicedClause(this.deferredRules.get(name), new SlicingMode(SlicingMode.SlicingType.Ultimate));
         }
      }

      for(SqlCondition condition : this.deferredFilters) {
         this.addClause(condition, ClauseType.Where);
      }
   }

   private static boolean hasSmallInList(SqlCondition condition) {
      return condition.getOperand() instanceof ValueList && ((ValueList)condition.getOperand()).getItems().size() <= 10;
   }

   /**
    * The lookup order is object name with field, internal type with field, object name with "*",
    * then internal type with "*". The first entry found wins. For example, Leads.LeadId falls to
    * "*" and gives 300, while Leads.ListId gives -1, which means no limit.
    */
   public static int getColumnLimit(ObjectDescriptor object, String field, boolean bulk) {
      if (object == null) {
         return -1;
      } else {
         String objectName = object.getName();
         Integer limit = columnLimits.get(bulkKey(objectName, field, bulk));
         if (limit == null) {
            limit = columnLimits.get(bulkKey(FieldMetadata.getInternalTableType(object), field, bulk));
         }

         if (limit == null) {
            limit = columnLimits.get(bulkKey(objectName, "*", bulk));
         }

         if (limit == null) {
            limit = columnLimits.get(bulkKey(FieldMetadata.getInternalTableType(object), "*", bulk));
         }

         return limit == null ? -1 : limit;
      }
   }

   /**
    * Entries are always registered under non-bulk keys.
    */
   private static void putLimit(String type, String field, int limit) {
      columnLimits.put(bulkKey(type, field, false), limit);
   }

   public static boolean isBulkColumn(ObjectDescriptor object, String field, boolean bulk) {
      return bulkColumns.contains(bulkKey(object.getName(), field, bulk))
         || bulkColumns.contains(bulkKey(FieldMetadata.getInternalTableType(object), field, bulk));
   }

   private static void registerBulkColumns(String type, String... columns) {
      for(String column : columns) {
         bulkColumns.add(bulkKey(type, column, false));
      }
   }

   private static String bulkKey(String type, String field, boolean bulk) {
      return (bulk ? "bulk." : "") + PlatformUtils.normalizeName(type) + "." + PlatformUtils.normalizeName(field);
   }

   static {
      putLimit("Bulk.Activities", "ActivityTypeId", 10);
      putLimit("Bulk.Activities", "LeadId", 30);
      putLimit("Bulk.ProgramMembers", "ProgramId", 10);
      putLimit("Activities", "ActivityTypeId", 10);
      putLimit("Activities", "LeadId", 30);
      putLimit("LeadChanges", "LeadId", 30);
      putLimit("CustomObjects", "*", 300);
      putLimit("Opportunities", "*", 300);
      putLimit("OpportunityRoles", "*", 300);
      putLimit("Leads", "*", 300);
      // These -1 entries exempt the listed Leads columns from the 300 wildcard limit.
      putLimit("Leads", "LeadChangeDateTime", -1);
      putLimit("Leads", "ListId", -1);
      putLimit("Leads", "ProgramId", -1);
      registerBulkColumns("ProgramMembers", "ProgramId");
      registerBulkColumns("ProgramTags", "ProgramId");
      registerBulkColumns("ProgramCosts", "ProgramId");
      registerBulkColumns("ListStaticMemberShip", "ListId");
      registerBulkColumns("EmailTemplates", "Status");
      registerBulkColumns("EmailTemplatesUsedBy", "EmailTemplateId");
      registerBulkColumns("StaticLists", "FolderType");
      registerBulkColumns("Programs", "Status", "FolderType");
      registerBulkColumns("Snippets", "Status", "FolderType");
      registerBulkColumns("TagAllowedValues", "TagType");
      registerBulkColumns("Users", "UserId");
      registerBulkColumns("UserWorkspaceRoles", "UserId");
      registerBulkColumns("LeadPrograms", "LeadId");
      registerBulkColumns("SmartListTriggers", "SmartListId");
      registerBulkColumns("SmartListFilters", "SmartListId");
      registerBulkColumns("SmartListFilterConditions", "SmartListId");
      registerBulkColumns("Segmentations", "Status");
      registerBulkColumns("SmartLists", "FolderType", "ProgramId", "SmartCampaignId");
      registerBulkColumns("Leads", "ListId", "ProgramId");
      registerBulkColumns("StaticListMembership", "LeadId", "ListId");
      registerBulkColumns("Forms", "FolderType", "Status");
      registerBulkColumns("LandingPages", "FolderType", "Status");
      registerBulkColumns("LandingPageTemplates", "FolderType", "Status");
      registerBulkColumns("LandingPageTemplateContent", "LandingPageTemplateId", "LandingPageTemplateStatus");
      registerBulkColumns("Emails", "FolderType", "Status");
      registerBulkColumns("SmartCampaigns", "FolderType", "IsActive");
      registerBulkColumns("LandingPageContentSection", "LandingPageId", "Status");
      registerBulkColumns("Segments", "SegmentationId", "Status");
      registerBulkColumns("Files", "ParentType");
      registerBulkColumns("Folders", "Type", "ParentType");
      registerBulkColumns("FolderContents", "FolderId", "FolderType");
      registerBulkColumns("Tokens", "FolderId", "FolderType");
      registerBulkColumns("Channels", "Name");
      registerBulkColumns("ChannelProgressionStatuses", "ChannelName");
      registerBulkColumns("BulkExportJobs", "Table");
   }
}
