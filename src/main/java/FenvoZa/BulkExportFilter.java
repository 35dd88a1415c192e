/*
 * Prepares and filters column metadata for a bulk export. initialize stores the context, job
 * config and bulk-mode flag, then hands this filter to a metadata loader. filterRequest uses that
 * stored state to drop some columns, mark some as time-check columns and apply the job config to
 * what is kept. The time-check choice comes from a setting or, when it is unset or "auto", from a
 * probe export query. The probe result is not stored, so each matching column can run the probe
 * again.
 */
package FenvoZa;

public class BulkExportFilter implements FilterPlugin {

	private ExportContext context;
	private Config columns;
	private boolean bulkMode;

	@Override
	public void initialize(ExportContext c, ExportOptions opts, ExportJob job) throws HttpException {
		// These three fields are set before either loader receives this, so filterRequest sees
		// them if it is reached through this filter.
		columns = job.getConfig();
		context = c;
		bulkMode = ColumnSet.useBulkApi((BulkContext) c);

		String objectName = job.getConfig().getString("TableName");
		ObjectDescriptor global = ConfigReader.read(job.getSource(), objectName, true);

		try {
			if (FieldMetadata.isActivitiesTable(global)) {
				ActivityMetadataLoader.loadColumns(job, global, this);
			} else {
				ColumnMetadataBuilder.build(job, global, this);
			}
		} catch (HttpException ex) {
			// Patterns are tried in order, and the first match rethrows the error wrapped and
			// marked non-retryable. With no match, the original exception is rethrown unchanged so
			// it keeps its retry behaviour.
			for (String s : ErrorPatterns.PATTERNS) {
				if (PlatformUtils.matchesText(ex.getMessage(), s, true))
					throw ExceptionUtils.wrap(ex).setRetryable(false);
			}
			throw ex;
		}

	}

	/**
	 * Returns null to drop a column, or the built FieldInfo with the job config applied. Which
	 * columns are dropped depends on bulkMode and on the object name.
	 */
	public FieldInfo filterRequest(ObjectDescriptor o, FieldInfo.Builder b) throws HttpException {

		if (PlatformUtils.equalsText(o.getType(), "VIEW"))
			b.setView(true);

		String obj = o.getName();

		if (bulkMode) {

			if (PlatformUtils.equalsText("Leads", obj)) {

				if (PlatformUtils.equalsText("ProgramId", b.name)) {
					return null;
				}

				if (PlatformUtils.equalsText("LeadChangeDateTime", b.name)) {

					// If the updatedAt filter is not supported, the column loses its bulk operator
					// option, so it is still exported but not used as a time filter.
					if (supportsUpdatedAtFilter(context)) {
						b.addOption(PlatformUtils.normalize("other:IsTimeCheckColumn"), "true");
					} else {
						b.options.remove(PlatformUtils.normalize("other:bulk-supportedOperators"));
						b.addOption(PlatformUtils.normalize("other:IsTimeCheckColumn"), "false");
					}
				}
			} else if (PlatformUtils.equalsText("ProgramMembers", obj)) {

				if (PlatformUtils.equalsText("UpdatedAt", b.name)) {

					if (supportsMemberUpdatedAt(context)) {
						b.addOption(PlatformUtils.normalize("other:IsTimeCheckColumn"), "true");
					} else {
						b.options.remove(PlatformUtils.normalize("other:bulk-supportedOperators"));
						b.addOption(PlatformUtils.normalize("other:IsTimeCheckColumn"), "false");
					}
				}
			} else if (PlatformUtils.containsText(obj, "CustomObject_", true)) {

				// CustomObject_ UpdatedAt columns are marked as time-check columns with no probe
				// or setting.
				if (PlatformUtils.equalsText("UpdatedAt", b.name))
					b.addOption(PlatformUtils.normalize("other:IsTimeCheckColumn"), "true");

			}

		} else {
			// Outside bulk mode, list-related columns are dropped from Leads and from custom
			// objects.
			if (PlatformUtils.equalsText("Leads", obj)) {
				if (PlatformUtils.inList(new String[] { "StaticListName", "SmartListId", "SmartListName" }, b.name))
					return null;
			} else if (PlatformUtils.containsText(obj, "CustomObject_", true)) {
				if (PlatformUtils.inList(new String[] { "ListId", "ListName", "SmartListId", "SmartListName" }, b.name))
					return null;
			}
		}

		FieldInfo fi = b.build();
		QueryRunner.applyConfig(fi, columns);

		return fi;
	}

	/**
	 * Strips tag from name, falls back to tag through coalesce, uppercases the first char and
	 * removes spaces. Only the first letter is raised, so "first name" becomes "Firstname". A
	 * blank result is returned as it is.
	 */
	public static String toCamelCase(String tag, String name) {
		String subName = PlatformUtils.coalesce(PlatformUtils.removePrefix(name, tag), tag);
		if (PlatformUtils.isBlank(subName))
			return subName;
		subName = PlatformUtils.toUpperChar(subName.charAt(0)) + subName.substring(1);
		return PlatformUtils.replace(subName, " ", "");
	}

	/**
	 * Matching uses the normalized type, and blank or unknown types become "string". A "reference"
	 * type maps to "integer" only when startingWith is -1, and to "string" otherwise.
	 */
	public static String mapDataType(String type, int startingWith) {

		if (PlatformUtils.isBlank(type))
			return "string";

		switch (PlatformUtils.normalize(type)) {
		case "integer":
			return "integer";
		case "score":
			return "integer";
		case "reference":
			return (startingWith == -1) ? "integer" : "string";
		case "float":
			return "double";
		case "percent":
			return "long";
		case "currency":
			return "decimal";
		case "boolean":
		case "checkbox":
			return "boolean";
		case "date":
			return "date";
		case "datetime":
			return "datetime";
		default:
			return "string";
		}
	}

	/**
	 * An unset or "auto" setting runs the probe. Any other value goes through parseBool with a
	 * false default, so an unparseable value disables the filter.
	 */
	private static boolean supportsUpdatedAtFilter(ExportContext c) {

		String b = c.getSetting("BulkLeadsSupportsUpdatedAt");

		if (b == null || b.equalsIgnoreCase("auto"))
			return probeUpdatedAtFilter("EXEC CreateExportJob Table='Leads', Columns='id', UseAPINames='true', FiltersAggregate='{\"updatedAt\": {\"endAt\": \"2005-01-01T00:00:00.000Z\", \"startAt\": \"2005-01-01T00:00:00.000Z\"}}'",
					c);

		return PlatformUtils.parseBool(b, false);
	}

	private static boolean supportsMemberUpdatedAt(ExportContext c) {

		String b = c.getSetting("BulkProgramMembersSupportsUpdatedAt");

		if (b == null || b.equalsIgnoreCase("auto")) {

			String programId = fetchProgramId(c);

			// A probe filter needs a programId. With no program, or if the lookup fails, the
			// filter is assumed to be supported.
			if (PlatformUtils.isBlank(programId))
				return true;

			return probeUpdatedAtFilter(
					"EXEC CreateExportJob Table='ProgramMembers', Columns='id', UseAPINames='true', FiltersAggregate='{\"programId\": "
							+ programId
							+ ", \"updatedAt\": {\"endAt\": \"2005-01-01T00:00:00.000Z\", \"startAt\": \"2005-01-01T00:00:00.000Z\"}}'",
					c);

		}

		return PlatformUtils.parseBool(b, false);
	}

	/**
	 * Returns false only when the first result row's Details contains "[1035]". An empty result,
	 * any other detail, or a failed request (logged) all count as supported.
	 */
	private static boolean probeUpdatedAtFilter(String query, ExportContext c) {

		ExportLogger logger = c.getLogger();

		try {

			Row[] rows = QueryRunner.query(query, c);

			if (ColumnSet.isEmptyArray(rows))
				return true;

			if (PlatformUtils.containsText(rows[0].get("Details"), "[1035]", true)) {
				logger.log(3, LogCategories.BULK_API,
						"The Bulk API 'UpdateAt' filter was marked as unsupported. API returned code 1035 - Unsupported filter type.");
				return false;
			}

			return true;

		} catch (HttpException ex) {
			logger.log(3, LogCategories.BULK_API, ex);
			logger.log(3, LogCategories.BULK_API,
					"Bulk API probe request for 'UpdatedAt' filter failed. The filter is marked as supported.");
		}

		return true;
	}

	/**
	 * Returns the Id of the first program. It returns null when there are no rows or the query
	 * throws, and the error is logged.
	 */
	private static String fetchProgramId(ExportContext c) {

		try {
			Row[] rows = QueryRunner.query("SELECT Id FROM Programs LIMIT 1", c);

			if (ColumnSet.isEmptyArray(rows))
				return null;

			return rows[0].get("Id");

		} catch (HttpException ex) {
			c.getLogger().log(3, LogCategories.BULK_API, ex);
		}

		return null;
	}

}
