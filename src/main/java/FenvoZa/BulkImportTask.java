/*
 * Builds a bulk import REST request for the table named by the Table parameter and runs it,
 * pausing and retrying whenever the call fails with error code 1016. The constructor turns the
 * request into the task's query, so the Table, Format and per-table parameters must be set before
 * construction, and currentBackoff is shared by every retry the task makes.
 */
package FenvoZa;

/**
 * Task which imports files to Marketo.
 */
public class BulkImportTask extends RestTask {
	/**
	 * Upper bound for the pause between retries, parsed from the PollingInterval parameter with
	 * the JobPollingInterval setting (10000 when unset) passed as the second argument.
	 */
	private final int pollingInterval =
			Util.parseInt(param("PollingInterval"), config.getInt("JobPollingInterval",
					10000));
	private int currentBackoff = 5000;

	/**
	 * Creates a new import task.
	 * 
	 * @param request
	 *            The task definition.
	 * @throws ConnectorException
	 *             If the import request cannot be built.
	 */
	public BulkImportTask(ConnectionSession request) throws HttpException {
		super(request, "file");
		String table = param("Table");
		setQuery(buildImportRequest(config, table).toString());
	}

	@Override
	protected void runWithRetry() throws HttpException {
		try {
			super.runWithRetry();
		} catch (HttpException ex) {
			// The pause is the smaller of the backoff and the polling interval: with 10000 the
			// waits run 5000, then 10000 for each later 1016 failure; a negative interval or any
			// other code rethrows, and retries have no count limit.
			int interval = Math.min(currentBackoff, pollingInterval);
			String errorCode = ErrorCodes.getCode(ex);
			if (interval >= 0 && Util.textEquals("1016", errorCode)) {
				Util.pause(this, interval);
				/* Gradually increase the polling interval. */
				if (currentBackoff < pollingInterval)
					currentBackoff *= 2;
				runWithRetry();
			} else {
				throw ex;
			}
		}
	}

	/**
	 * Every request starts with bulk, v1 and the Format parameter; Leads then adds leads.json,
	 * ProgramMembers adds program, ProgramId, members and import.json, a custom object adds
	 * customobjects, its normalized name and import.json, and any other table throws.
	 */
	public RestRequest buildImportRequest(ComponentContext context, String table) throws HttpException {
		RestRequest req = RequestFactory.create(context);

		req.path(
				new String[] {
						"bulk",
						"v1"
				}).param(
				"format",
				param("Format"));
		if (Util.textEquals("Leads", table)) {
			req.path(new String[] {
				"leads.json"
			}).param(
					"partitionName",
					param("PartitionName")).param(
					"listId",
					param("ListId"));

			String lookupFieldName = param("LookupField");
			if (!Util.isEmpty(lookupFieldName)) {
				// The lookup field name is resolved through the Leads schema, which requires the
				// context to be a SchemaProvider.
				req.param(
						"lookupField",
						SchemaHelper.getFieldName(SchemaCatalog.getObjectSchema(
								((SchemaProvider) context),
								"Leads").getField(lookupFieldName), lookupFieldName));
			}
		} else if (Util.textEquals("ProgramMembers", table)) {
			String programId = param("ProgramId");
			String programMemberStatus = param("ProgramMemberStatus");
			req.path(
					new String[] {
							"program",
							programId,
							"members",
							"import.json"
					}).param(
					"programMemberStatus",
					programMemberStatus);
		} else {
			ObjectDescriptor descriptor = SchemaCatalog.getObjectDescriptor(
					context,
					table,
					true);
			if (SchemaHelper.isCustomObject(descriptor)) {
				String customObjectName = Util.normalizeName(SchemaHelper.getObjectName(
						descriptor,
						descriptor.getTableName()));
				req.path(
						new String[] {
								"customobjects",
								customObjectName,
								"import.json"
						});
			} else {
				throw Messages.formatError("Bulk import not supported for the provided table [{0}].", table);
			}
		}
		return req;
	}
}
