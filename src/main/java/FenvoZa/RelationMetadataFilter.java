package FenvoZa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Adds, per table alias, the relations and WHERE conditions that queries on that table need. Rows
 * of Leads are also filtered against a pre-query.
 */
public class RelationMetadataFilter extends DataProvider {

	// Columns of [Users] that require the relation to the Users table
	private static final HashSet<String> USER_FIELD_NAMES = MarketoHelpers.toSet(
			new String[]{"expiresat", "lastloginat", "faileddevicecode", "failedlogins", "islocked", "lockedreason", "optedin", "UserWorkspaceRoles"}, false);

	private final boolean useBulkApi;

	/**
	 * Filled by prepareQuery for Leads and read by skipRow. It is shared by the instance and
	 * cleared at each Leads prepare.
	 */
	private final HashSet<Object> leadIds = new HashSet<Object>();

	public RelationMetadataFilter(ConnectionConfig config, ProviderContext context) throws HttpException {
		super(config, context);
		filterRows = true;
		useBulkApi = MarketoHelpers.useBulkApi(config);
	}

	@Override
	public RowCursor openQuery(TableRef table,
			FilterSet filters, int limit) throws Exception {
		// Probe queries go straight to the delegate instead of super.openQuery.
		if (MarketoHelpers.isProbeQuery(table)) {
			return delegate.openQuery(table, filters, limit);
		} else {
			return super.openQuery(table, filters, limit);
		}
	}

	@Override
	public ColumnInfo[] getProcedureColumns(String schema, String table, String procedure) throws Exception {
		ColumnInfo[] cols = super.getProcedureColumns(schema, table, procedure);

		// A blank procedure name returns the columns unchanged. Otherwise Success and Details are
		// appended as the last two columns, each with its array index as its position.
		if (TypeSizes.isBlank(procedure)) {
			return cols;
		}

		ColumnInfo[] newCols = new ColumnInfo[cols.length + 2];
		System.arraycopy(cols, 0, newCols, 0, cols.length);

		// add the return parameters
		schema = Settings.defaultIfEmpty(schema, connection.getDefaultCatalog());
		table = Settings.defaultIfEmpty(table, connection.getDefaultSchema());

		newCols[newCols.length - 2] = TypeSizes.createColumn(schema,
				table, procedure, "Success", "RESULT_COLUMN", false, false,
				"boolean", "2000", "0",
				"Boolean indicating if the procedure was " + "executed successfully. If false, the output parameter " + "'Details' will contain the failure details.",
				newCols.length - 2, new ArrayList());

		newCols[newCols.length - 1] = TypeSizes.createColumn(schema,
				table, procedure, "Details", "RESULT_COLUMN", true,
				false, "string", "2000", "0", "Details of execution failure. " + "NULL if success=true.", newCols.length - 1, new ArrayList());

		return newCols;
	}

	@Override
	public void prepareQuery(Query query,
			TableMetadata metadata) throws HttpException {

		// For Leads, a projected copy of the query runs before the main query. Each returned row
		// object is stored in leadIds.
		if (Settings.equalsIgnoreCase("Leads", metadata.getTableName())) {
			// For the Leads table, collect the rows returned by the projected
			// query; rows not among them are skipped later.
			leadIds.clear();

			ProjectedQuery idQuery = new ProjectedQuery(
					new QueryCopy(query), 1);

			try {
				List rs = connection.getExecutor().execute(new QueryTask(connection, idQuery)).toList();

				if (rs != null) {
					for (Object row : rs) {
						leadIds.add(row);
					}
				}
			} catch (Exception e) {
				// Any failure of the pre-query is rethrown wrapped, and the main query is not
				// prepared.
				throw ExceptionUtils.wrap(e);
			}

		}

		super.prepareQuery(query, metadata);
	}

	@Override
	protected boolean skipRow(Row row,
			TableMetadata metadata) {
		if (Settings.equalsIgnoreCase("Leads", metadata.getTableName())) {
			Object leadId = row.get("Id");

			// A Leads row is kept only if its Id is in leadIds. When the pre-query returned no
			// rows, every Leads row is skipped.
			return !leadIds.contains(leadId);
		}

		return super.skipRow(row, metadata);
	}

	@Override
	public ArrayList<DataProvider.Relation> getRequiredRelations(Query query, String table, String prefix,
			String alias, String extra) throws HttpException {
		ArrayList<DataProvider.Relation> results = new ArrayList<DataProvider.Relation>();

		// Aliases are matched ignoring case. With the bulk API, Leads and Activities get no
		// relations.
		if (Settings.equalsIgnoreCase("Leads", alias)) {
			if (!useBulkApi) {

				if (MarketoHelpers.canListLeads(settings.getPermissions())) {
					// Leads table -> Activities_NewLead table
					results.add(new DataProvider.Relation(
							"Id", "Activities_NewLead", "LeadId"));

				}

				if (hasCondition(extra, "LeadChangeDateTime", new Operator[0])) {
					// Leads table -> LeadChanges table, mapping
					// LeadChangeDateTime to ActivityDate
					DataProvider.Relation relation = new DataProvider.Relation(
							"Id", "LeadChanges", "LeadId", new String[]{
								"LeadChangeDateTime"
					});

					relation.mapColumn("LeadChangeDateTime", "ActivityDate");

					results.add(relation);
				}

			}
		} else if (Settings.equalsIgnoreCase("Activities", alias)) {
			if (!useBulkApi) {
				// Activities table -> ActivityTypes table
				results.add(new DataProvider.Relation("ActivityTypeId",
						"ActivityTypes", "Id"));
			}
		} else if (Settings.containsIgnoreCase(new String[]{
			"SmartListTriggers", "SmartListFilters",
			"SmartListFilterConditions"
		}, alias)) {
			results.add(new DataProvider.Relation("SmartListId",
					"SmartLists", "Id"));
		} else if (Settings.equalsIgnoreCase("TagAllowedValues", alias)) {
			results.add(new DataProvider.Relation("TagType",
					"Tags", "TagType"));
		} else if (Settings.equalsIgnoreCase("StaticListMembership", alias)) {
			// StaticLists is joined only when no LeadId condition is present.
			if (!hasCondition(extra, "LeadId", new Operator[0])) {
				results.add(new DataProvider.Relation("ListId",
						"StaticLists", "Id"));
			}
		} else if (Settings.equalsIgnoreCase("ListStaticMemberShip", alias)) {
			results.add(new DataProvider.Relation("ListId",
					"StaticLists", "Id"));
		} else if (Settings.containsIgnoreCase(new String[]{
			"ProgramCosts", "ProgramMembers"
		}, alias)) {
			results.add(new DataProvider.Relation("ProgramId",
					"Programs", "Id"));
		} else if (Settings.equalsIgnoreCase("LeadPrograms", alias)) {
			results.add(new DataProvider.Relation("LeadId",
					"Leads", "Id"));
		} else if (Settings.equalsIgnoreCase("ProgramTags", alias)) {
			// Programs is joined unless TagType and TagValue are both fixed by equality.
			if (!(hasCondition(extra, "TagType", Operator.EQUAL) && hasCondition(extra, "TagValue", Operator.EQUAL))) {
				results.add(new DataProvider.Relation("ProgramId",
						"Programs", "Id"));
			}
		} else if (Settings.equalsIgnoreCase("EmailTemplatesUsedBy", alias)) {
			results.add(new DataProvider.Relation("EmailTemplateId",
					"EmailTemplates", "Id"));
		} else if (Settings.equalsIgnoreCase("Users", alias)) {
			// At most one Users relation is added, as soon as any selected column's lowercase name
			// is in USER_FIELD_NAMES.
			for (ColumnRef column : query.getColumns()) {
				if (USER_FIELD_NAMES.contains(column.getName().toLowerCase())) {
					results.add(new DataProvider.Relation(
							"UserId", "Users", "UserId"));
					break;
				}
			}
		} else if (Settings.equalsIgnoreCase("UserWorkspaceRoles", alias)) {
			results.add(new DataProvider.Relation("UserId", "Users",
					"UserId"));
		} else if (Settings.containsIgnoreCase(new String[]{
			"EmailTemplates", "Snippets", "Segmentations"
		}, alias)) {
			results.add(statusFilter(extra));
		} else if (Settings.equalsIgnoreCase("Segments", alias)) {
			results.add(statusFilter(extra));
			results.add(new DataProvider.Relation(
					"SegmentationId", "Segmentations", "Id"));
		} else if (Settings.equalsIgnoreCase("LandingPageContentSection", alias)) {
			results.add(statusFilter(extra));
			results.add(new DataProvider.Relation(
					"LandingPageId", "LandingPages", "Id"));
		} else if (Settings.containsIgnoreCase(new String[]{
			"SmartLists", "Programs", "StaticLists"
		}, alias)) {
			if (isFolderScoped(false, alias, extra)) {
				results.add(folderTypeFilter(extra));
			}
		} else if (Settings.equalsIgnoreCase("Files", alias)) {
			if (isFolderScoped(false, alias, extra)) {
				DataProvider.Relation constraint = buildCondition(
						extra, "ParentType", "IN", "('Folder', 'Program')");
				results.add(constraint);
			}
		} else if (Settings.containsIgnoreCase(new String[]{
			"LandingPages", "LandingPageTemplates"
		}, alias)) {
			results.add(statusFilter(extra));

			if (isFolderScoped(false, alias, extra)) {
				results.add(folderTypeFilter(extra));
			}
		} else if (Settings.containsIgnoreCase(new String[]{
			"Emails", "Forms"
		}, alias)) {
			results.add(statusFilter(extra));

			if (isFolderScoped(true, alias, extra)) {
				results.add(folderTypeFilter(extra));
			}
		} else if (Settings.equalsIgnoreCase("SmartCampaigns", alias)) {
			// IsActive IN both values is added unless Id is fixed by equality.
			if (!hasCondition(extra, "Id", Operator.EQUAL)) {
				results.add(buildCondition(extra, "IsActive", "IN",
						"('true', 'false')"));
			}

			if (isFolderScoped(true, alias, extra)) {
				results.add(folderTypeFilter(extra));
			}
		} else if (Settings.equalsIgnoreCase("Folders", alias)) {
			if (hasCondition(extra, "Id", Operator.EQUAL)) {
				// Folder is identified by id, so we need to add the
				// search constraint on type here.
				DataProvider.Relation constraint = buildCondition(extra, "Type", "IN",
						"('Folder', 'Program')");
				results.add(constraint);
			} else {
				if (hasCondition(extra, "ParentId", Operator.EQUAL)) {
					DataProvider.Relation constraint = buildCondition(extra,
							"ParentType", "IN", "('Folder', 'Program')");
					results.add(constraint);
				}

				// Search all depths unless [Name] was identified
				if (!hasCondition(extra, "Name", Operator.EQUAL)) {
					// MaxDepth = 2147483647 (Integer.MAX_VALUE).
					DataProvider.Relation constraint = buildCondition(extra, "MaxDepth",
							"=", Integer.toString(Integer.MAX_VALUE));
					results.add(constraint);
				}
			}
		} else if (Settings.containsIgnoreCase(new String[]{
			"FolderContents", "Tokens"
		}, alias)) {
			// FolderId present: only a FolderType filter is added, if missing. Only FolderType
			// present: it is joined to Folders.Type. Neither: both columns are joined to Folders.
			if (hasCondition(extra, "FolderId", new Operator[0])) {
				if (!hasCondition(extra, "FolderType", new Operator[0])) {
					// Add FolderType condition
					results.add(folderTypeFilter(extra));
				}

			} else if (hasCondition(extra, "FolderType", new Operator[0])) {
				DataProvider.Relation relation = new DataProvider.Relation(
						"FolderId", "Folders", "Id", new String[]{
							"FolderType"
				});

				relation.mapColumn("FolderType", "Type");

				results.add(relation);
			} else {
				DataProvider.Relation relation = new DataProvider.Relation(
						new String[]{
							"FolderId", "FolderType"
						}, "Folders", new String[]{
							"Id", "Type"
						}, new String[]{
							"FolderId", "FolderType"
						});

				relation.mapColumn("FolderId", "Id");
				relation.mapColumn("FolderType", "Type");

				results.add(relation);
			}
		} else if (Settings.equalsIgnoreCase("LandingPageTemplateContent", alias)) {
			if (hasCondition(extra, "LandingPageTemplateId", new Operator[0])) {
				if (!hasCondition(extra, "LandingPageTemplateStatus", new Operator[0])) {
					// Add constraint on [LandingPageTemplateStatus]
					results.add(buildCondition(extra,
							"LandingPageTemplateStatus", "IN",
							"('draft', 'approved')"));
				}
			} else if (hasCondition(extra, "LandingPageTemplateStatus", new Operator[0])) {
				DataProvider.Relation relation = new DataProvider.Relation(
						"LandingPageTemplateId", "LandingPageTemplates",
						"Id", new String[]{
							"LandingPageTemplateStatus"
				});

				relation.mapColumn("LandingPageTemplateStatus", "Status");

				results.add(relation);
			} else {
				DataProvider.Relation relation = new DataProvider.Relation(
						new String[]{
							"LandingPageTemplateId",
							"LandingPageTemplateStatus"
						}, "LandingPageTemplates", new String[]{
							"Id", "Status"
						}, new String[]{
							"LandingPageTemplateId",
							"LandingPageTemplateStatus"
						});

				relation.mapColumn("LandingPageTemplateId", "Id");
				relation.mapColumn("LandingPageTemplateStatus", "Status");

				results.add(relation);
			}
		} else if (Settings.equalsIgnoreCase("BulkExportJobs", alias)) {
			if (!hasCondition(extra, "Table", new Operator[0])) {
				// Restrict [Table] to the common export tables
				// and custom object tables
				try {
					// Every table is listed so that custom object tables can be added. One custom
					// table named T gives ('Activities', 'Leads', 'ProgramMembers', 'T').
					ObjectDescriptor[] tables = connection.getTables((String) null, (String) null, (String) null);

					StringBuilder sb = new StringBuilder();
					sb.append("'Activities', 'Leads', 'ProgramMembers'");

					for (ObjectDescriptor descriptor : tables) {
						if (FieldMetadata.isCustomObjectsTable(descriptor)) {
							sb.append(", '").append(descriptor.getName()).append("'");
						}
					}

					results.add(buildCondition(extra, "Table", "IN",
							"(" + sb + ")"));
				} catch (Exception e) {
					throw ExceptionUtils.wrapWithDetails(e, Messages.builder(
							"Could not get tables metadata when adding required conditions "
							+ "for [BulkExportJobs]!",
							new Object[]{Settings.describe(e)}
					).category(ErrorCategory.METADATA).build());
				}
			}
		}

		// The count is recorded for every alias, zero included.
		recordRelationCount(alias, results.size());
		return results;
	}

	/**
	 * True when FolderId is constrained and Id is not. Programs accepts IN as well as EQUAL for
	 * both. With combined set to true, a Name equality does not cancel the result.
	 */
	private boolean isFolderScoped(boolean combined, String table,
			String extra) {
		Operator[] items;

		if (Settings.equalsIgnoreCase(table, "Programs")) {
			items = new Operator[]{
				Operator.EQUAL, Operator.IN
			};
		} else {
			items = new Operator[]{
				Operator.EQUAL
			};
		}

		return hasCondition(extra, "FolderId", items)
				&& !hasCondition(extra, "Id", items)
				&& (combined || !hasCondition(extra, "Name", Operator.EQUAL));
	}

	private DataProvider.Relation folderTypeFilter(String extra) {
		return buildCondition(extra, "FolderType", "IN", "('Folder', 'Program')");
	}

	private DataProvider.Relation statusFilter(String extra) {
		return buildCondition(extra, "Status",
				"IN", "('draft', 'approved')");
	}

	/**
	 * The first argument is placed inside the brackets. With extra "E", the call for Status gives
	 * WHERE [E].[Status] IN ('draft', 'approved'). The target table and column are null.
	 */
	private DataProvider.Relation buildCondition(String type, String kind,
			String glue, String value) {
		return new DataProvider.Relation(
				kind, null, null, "WHERE [" + type + "].[" + kind + "] "
				+ glue + " " + value);
	}
}
