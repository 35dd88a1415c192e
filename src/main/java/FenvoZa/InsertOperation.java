/*
 * Inserts or upserts rows into a remote table through one of several request paths chosen from the
 * table's metadata. Single batches go to an asset endpoint, a user-service endpoint or a
 * temporary-table load. With useBulkApi set, readBatches instead streams all rows as CSV import
 * jobs through uploadChunks, which calls itself once per job and hands on the row that did not
 * fit. For activity tables, addRow and addField share attributeIndex to place attribute fields
 * into a per-row attributes array, so addRow must run before the fields of each row are added.
 */
package FenvoZa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class InsertOperation extends BulkJobOperation
{
	/**
	 * Null unless the table metadata yields an activity id; when set, each row gets an
	 * activityTypeId and attribute fields are nested.
	 */
	private final String activityTypeId;
	/**
	 * Next free slot in the current row's attributes array; reset by addRow and advanced by
	 * addField.
	 */
	private int attributeIndex = 0;

	public InsertOperation(TableDescription description) throws HttpException {
		super(description, true, "INSERT", false);
		activityTypeId = FieldMetadata.getActivityId(describeResult);
	}

	public String getOperation() {
		return FieldMetadata.getInsertPath(describeResult);
	}

	protected ResultRecord executeBatch(QueryFilterBuilder parsed) throws HttpException
	{
		// Upserts check capability first, so an unsupported table fails before any request is
		// built.
		if (statement instanceof UpsertStatement)
			checkUpsertSupport();
		
		// Asset tables send the filter's parameters as a form-encoded POST and return only the
		// first result record.
		if (FieldMetadata.isRestAssetApi(describeResult)) {
			HashMap parameters = parsed.buildParameters();
			RequestUrl requestUrl = jobManager.buildUrl(parameters);
			return sendJsonRequest("POST", requestUrl.getPath(true),
					requestUrl.getQueryString(true), "application/x-www-form-urlencoded; charset=UTF-8")[0];
		}

		if (FieldMetadata.isUserServiceApi(describeResult)) {
			// Each update's ParameterValue is unwrapped into a plain value for the URL, and the
			// update body is posted as JSON.
			HashMap updates = parsed.getUpdates();
			HashMap updateValues = new HashMap();
			for (String field : Utils.keys(updates)) {
				updateValues.put(field, ((ParameterValue)updates.get(field)).getValue());
			}
			RequestUrl requestUrl = jobManager.buildUrl(updateValues);
			JsonDocument rq = parsed.getUpdateBody();
			return sendRequest("POST", requestUrl.getUrl(true), rq.toString())[0];

		} else {
			// Any other table loads the updates through the temporary-table path.
			return loadTempTable(parsed.getUpdates(), null);
		}
	}
	
	private void checkUpsertSupport() throws HttpException {
		TableCapabilities wrapper = new TableCapabilities();
		// Fails unless the table lists BULK_UPSERT among its supported operations; ProgramMembers
		// is rejected even when it does.
		if (!Utils.contains(wrapper.getSupportedOperations(connection, null, describeResult.getTableName()), "BULK_UPSERT")
				|| Utils.isEqual("ProgramMembers", describeResult.getTableName())) // Bulk Upsert not supported here
			throw ExceptionUtils.notSupported(ErrorInfo.format("Unable to perform '{0}' operation on '{1}' table.",
					"UPSERT", describeResult.getTableName())
					.state(393220).build());
	}

	protected ResultRecord[] processBatch(RequestParams requestURL,
			BatchMetadata statement, List<String[]> rows,
			HashMap<String, Integer> updateWith) throws HttpException {

		// ProgramMembers inserts must carry exactly three columns; any other count is rejected
		// before the payload is built.
		if (statement.size() != 3 && Utils
				.isEqual("ProgramMembers", describeResult.getTableName())) {
			throw Messages
					.badRequest("Only the following columns are required and allowed "
							+ "for inserts in "
							+ "ProgramMembers: "
							+ "[ProgramId], [LeadId], [StatusName]");
		}

		// Sanity check input columns.
		for (int i = 0; i < statement.size(); i++) {
			FieldDef field = statement.fields[i];
			// A single read-only column fails the whole batch before anything is sent.
			if (!FieldMetadata.isInsertable(field)) {
				throw ExceptionUtils
						.notSupported(ErrorInfo
								.format("Column [{0}] could not be inserted. This"
										+ " column is read-only.", field.getName())
								.property("prod.column.qualifier",
										ConfigReader.getQualifier(field))
								.state(393220)
								.category(ErrorCategory.SQL).build());
			}
		}

		JsonDocument multiAssets = buildPayload(statement, rows, updateWith);
		// The operation's own statement type, not the batch metadata parameter, picks the action:
		// createOnly for a plain INSERT, createOrUpdate for anything else such as an upsert.
		if (this.statement.getType() == StatementType.INSERT)
			multiAssets.set("/json/action", "createOnly",
					JsonType.STRING);
		else
			multiAssets.set("/json/action", "createOrUpdate",
					JsonType.STRING);

		return sendRequest("POST", requestURL.toString(),
				multiAssets.toString());
	}

	/**
	 * Adds the activity type id before the row's fields.
	 */
	protected void addRow(int index, String[] row, BatchMetadata statement,
			HashMap<String, Integer> updateWith, JsonPayloadBuilder dest)
			throws HttpException {
		// Restarts attribute numbering so each row's attributes array begins at index 0.
		attributeIndex = 0;

		if (activityTypeId != null)
			dest.set("/json/input[" + index + "]/activityTypeId",
					activityTypeId, JsonType.INTEGER);

		super.addRow(index, row, statement, updateWith, dest);
	}

	/**
	 * Puts activity attribute fields into the attributes array and all other
	 * fields at the top level of the input record.
	 */
	protected void addField(JsonPayloadBuilder dest, int to, FieldBinding field,
			String value) throws HttpException {
		// Fields carrying an activity attribute name fill consecutive attribute slots as
		// apiName/value pairs; e.g. two such fields in row 3 fill input[3]/attributes[0] and
		// attributes[1].
		if (activityTypeId != null
				&& !Utils.isNullOrEmpty(field.info
						.getAttribute("other:activityAttrName"))) {
			dest.set("/json/input[" + to + "]/attributes["
							+ attributeIndex + "]/apiName", field.apiName, JsonType.STRING);
			dest.set("/json/input[" + to + "]/attributes["
							+ attributeIndex + "]/value", value, field.jsonType);
			attributeIndex++;
		} else {
			super.addField(dest, to, field, value);
		}
	}

	protected Vector<ResultRecord> 
		readBatches(TableReader data,
				BatchMetadata statement) throws HttpException {
		if (useBulkApi) {
			// The bulk path refuses tables without bulk upsert support and suggests turning
			// UseBulkAPI off.
			if (!TableCapabilities.supportsBulkUpsert(describeResult))
				throw Messages.unsupported("Bulk UPSERT not supported for table {0}. "
						+ "You can set UseBulkAPI=false to use the REST API.",
						describeResult.getTableName());
			
			return uploadChunks(data, statement, new Vector<ResultRecord>(), null);
		} else {
			return super.readBatches(data, statement);
		}
	}

	/**
	 * Uploads the rows as CSV import jobs no larger than the UploadChunkSize
	 * property allows. Adds one result per input row; rows reported as failed
	 * by the import job get Success=false and the failure reason.
	 */
	private Vector<ResultRecord> uploadChunks(RowSource data,
			ColumnMapping statement, Vector<ResultRecord> results,
			String[] firstRow) throws HttpException {
		// The configured size is capped at this limit, so a larger UploadChunkSize still yields
		// chunks of at most 10000000 bytes.
		final int mixBytes = 10000000; // largest allowed chunk size
		int maxBytes = connection.getIntProperty(
				"UploadChunkSize", 10000000);
		if (maxBytes > mixBytes)
			maxBytes = mixBytes;

		// The key column is appended to the CSV when it is not one of the
		// input fields.
		int motIdx = -1; // key column index, if found among the input fields
		int motFakeIdx = 0;
		String keyName = FieldMetadata.isCustomObjectsTable(describeResult) ? "MarketoGUID" : "Id";

		// motFakeIdx is where the key sits in each CSV row: its input position when the key is an
		// input field, otherwise one past the inputs, which is the appended last column.
		motIdx = Utils.indexOf(statement.fieldNames, keyName);
		if (motIdx >= 0) {
			motFakeIdx = motIdx;
		} else {
			motFakeIdx = statement.fieldNames.length;
		}

		// Assemble CSV
		OutputBuffer buf = new OutputBuffer();
		StringEncoder stringEncoding = new StringEncoder(buf);
		Utf8Encoder utf8Encoding = new Utf8Encoder(stringEncoding);
		CsvWriter csv = new CsvWriter(utf8Encoding, config.createRecord());

		// Count rows we've got
		int nRows = 0;
		String[] carryOverRow = firstRow;

		// Header: the input fields, then the key column if it is missing.
		ArrayList<String> fields = new ArrayList<String>();
		// Runs once: copies the input names and appends keyName only when it is not among them.
		for (Utils.addAll(fields, statement.fieldNames);;) {
			if (motIdx >= 0)
				break;
			fields.add(keyName);
			break;
		}

		csv.write(CsvRow.Builder.create()
				.kind(CsvRow.Kind.INSERT)
				.header(true)
				.columns(fields)
				.build());

		// bytesGot holds the buffer size up to the last accepted row, which is the point truncate
		// rewinds to.
		int bytesGot = buf.size();
		if (bytesGot > maxBytes) {
			throw ExceptionUtils.create(
					ErrorInfo.format("CSV header size ({0} bytes) exceeds max chunk size ({1} bytes).",
							Utils.numberToString(bytesGot), Utils.numberToString(maxBytes))
					.property("prod.csv.size.bytes", Utils.numberToString(bytesGot)).build());
		}

		// Program members are imported one program and status per job.
		boolean isProgramMember = Utils.isEqual(describeResult.getTableName(),
				"ProgramMembers");
		int programIdIdx = -1, statusIdx = -1;
		if (isProgramMember) {
			// Both programId and StatusName must be among the columns, because each job passes one
			// program and one status as import parameters.
			programIdIdx = Utils.indexOf(statement.columnNames, "programId");
			if (programIdIdx < 0) {
				throw ExceptionUtils
						.create(
								ErrorInfo.format("{0} is required for bulk upsert!",
										new Object[]{"ProgramId"})
										.property("exception.required_columns", "ProgramId")
										.state(393218)
										.category(ErrorCategory.SQL).build());
			}

			statusIdx = Utils.indexOf(statement.columnNames,
					"StatusName");
			if (statusIdx < 0) {
				throw ExceptionUtils
						.create(
								ErrorInfo.format("{0} is required for bulk upsert!",
										new Object[]{"StatusName"})
										.property("exception.required_columns",
												"StatusName")
										.state(393218)
										.category(ErrorCategory.SQL).build());
			}
		}

		String expectedProgramId = null;
		String expectedStatusName = null;

		// Row number within this job mapped to its key value
		HashMap<Integer, String> rowToMarketoGuid = new HashMap<Integer, String>();

		CsvRow.Builder nextRowB = CsvRow.Builder.create()
				.kind(CsvRow.Kind.INSERT);
		// A carried row is written first and counted as row 0; with no input key its last column
		// becomes "-1", the same synthetic key row 0 would get in the loop.
		if (carryOverRow != null) {
			// A row left over from the previous job starts this one.
			if (motIdx < 0) {
				carryOverRow[carryOverRow.length - 1] = "-1";
				rowToMarketoGuid.put(0, "-1");
			} else {
				rowToMarketoGuid.put(0, carryOverRow[motFakeIdx]);
			}

			nextRowB.values(Utils.asList(carryOverRow));
			csv.write(nextRowB.build());

			bytesGot = buf.size();
			// A single carried row over the limit can never fit in any job, so it is an error
			// rather than another carry-over.
			if (bytesGot > maxBytes) {
				throw ExceptionUtils
						.create(
								ErrorInfo.format("CSV size ({0} bytes) with only 1 row exceeds max chunk size ({1} bytes).",
										Utils.numberToString(bytesGot), Utils.numberToString(maxBytes))
										.property("prod.csv.size.bytes",
												Utils.numberToString(bytesGot))
										.build());
			}

			++nRows;
			// The carried row fixes the program and status this job will accept.
			if (isProgramMember) {
				expectedProgramId = carryOverRow[programIdIdx];
				expectedStatusName = carryOverRow[statusIdx];
			}

			carryOverRow = null;
		}

		// Reused for every row; sized for the input fields plus the appended key, if any.
		String[] rowData = new String[fields.size()];

		// Row that did not fit and starts the next job
		String[] nextRow = null;

		while (data.next()) {
			for (int i = 0; i < statement.sourceIndexes.length; i++)
				rowData[i] = data.getString(statement.sourceIndexes[i]);

			// Synthetic negative key when the key column is not an input field
			if (motIdx < 0)
				rowData[rowData.length - 1] = Utils.numberToString(-nRows - 1);

			// Without an input key each row's key is -(nRows+1), e.g. rows 0, 1 and 2 get "-1",
			// "-2" and "-3"; this map later traces reported failures back to rows by that key.
			rowToMarketoGuid.put(nRows, rowData[motFakeIdx]);
			nextRowB.values(Utils.asList(rowData));
			csv.write(nextRowB.build());

			// The row is written before the check, so the limit test sees the real encoded size
			// including it.
			boolean reachedLimit = (buf.size() > maxBytes);

			// A change of program or status starts a new job
			if (isProgramMember) {
				// The first row seen sets the expected program and status when no carried row did.
				if (expectedStatusName == null)
					expectedStatusName = rowData[statusIdx];
				if (expectedProgramId == null)
					expectedProgramId = rowData[programIdIdx];
				if (!Utils.isEqual(expectedProgramId,
						rowData[programIdIdx])
						|| !Utils.isEqual(expectedStatusName,
								rowData[statusIdx])) {
					reachedLimit = true;
				}
			}

			// Drop the row from the buffer and carry it over to the next job.
			if (reachedLimit) {
				// Rewinds the buffer to before this row and keeps the array as the next job's
				// first row, uncounted in nRows; e.g. with a 1000-byte limit and 950 bytes
				// buffered, a 100-byte row brings it to 1050, so it is cut and carried over.
				buf.truncate(bytesGot);
				nextRow = rowData;
				break;
			}

			++nRows;
			bytesGot = buf.size();
		}

		// With no rows, as on empty input, no job is started and results come back unchanged.
		if (nRows > 0) {
			// One success placeholder per uploaded row
			for (int i = 0; i < nRows; i++) {
				ResultRecord nextResult = config
						.createRecord();
				nextResult.setModified(true);
				nextResult.set("Success", "true");
				nextResult.set("AffectedRows", "1");
				results.add(nextResult);
			}

			String procName = ProcedureNames.getImportProcedure(describeResult);
			// The CSV buffer reaches the import procedure through a config attribute, not a
			// parameter.
			config.setAttribute("stream:InputStream", buf);

			ResultRecord params = config.createRecord();
			params.set("Format", "CSV");
			params.set("Table", describeResult.getTableName());
			if (Utils.isEqual("ProgramMembers", describeResult.getTableName())) {
				params.set("ProgramId", expectedProgramId);
				params.set("ProgramMemberStatus", expectedStatusName);
			}
			PropertyBag importResult = StoredProcedure.executeProcedure(procName, config, params);

			// Populate error messages if there are failed records
			int numErrors = Utils.parseInt(importResult.get("RowsFailed"), 0);
			// Failed rows are fetched as CSV into failureCollector through an output stream
			// attribute, and the codec is closed before any lookup begins.
			if (numErrors > 0) {
				ImportFailureCollector failureCollector = new ImportFailureCollector(
						keyName,
						"Import Failure Reason");
				Utf8CsvOutputStream codec = new Utf8CsvOutputStream(failureCollector);
				config.setAttribute("stream:OutputStream",
						codec);
				String jobId = importResult.get("Id");

				ResultRecord failureParams = config.createRecord();
				failureParams.set("Table", describeResult.getTableName());
				failureParams.set("Id", jobId);
				StoredProcedure.executeProcedure("GetImportJobFailures", config, failureParams);

				try {
					codec.close();
				} catch (IOException e) {
					throw ExceptionUtils.wrap(e);
				}

				// Match each reported failure to its row through the key value.
				int firstFailureIdx = results.size() - nRows;
				for (int i = 0; i < nRows; i++) {
					String keyValue = rowToMarketoGuid.get(i);
					String reason = failureCollector.getFailure(keyValue);
					// Rows whose key has no reported failure keep their success placeholder.
					if (reason != null) {
						ResultRecord resultN = results.get(firstFailureIdx + i);
						resultN.set("Success", "false");
						resultN.set("AffectedRows", "0");
						resultN.set("ErrorMessage", reason);
					}
				}
			}
		}

		// Recurses with the leftover row until the input runs out; each level handles one import
		// job.
		if (nextRow == null) {
			return results;
		} else {
			return uploadChunks(data, statement, results, nextRow);
		}
	}

	/**
	 * Collects the failure reason per key value from an import failure CSV.
	 */
	static class ImportFailureCollector implements CsvHandler {
		private final HashMap<String, String> failures = new HashMap<String, String>();
		private final String idColumn;
		private final String reasonColumn;

		private boolean inHeader = true;
		private int reasonIndex;
		private int idIndex;
		private int columnIndex = 0;
		private String currentId;
		private String currentReason;

		public ImportFailureCollector(String idColumn, String reasonColumn) {
			this.idColumn = idColumn;
			this.reasonColumn = reasonColumn;
		}

		public void onValue(String value) {
			if (inHeader) {
				if (Utils.isEqual(value, idColumn))
					idIndex = columnIndex;
				else if (Utils.isEqual(value, reasonColumn))
					reasonIndex = columnIndex;
			} else {
				if (columnIndex == idIndex)
					currentId = value;
				else if (columnIndex == reasonIndex)
					currentReason = value;
			}
			columnIndex++;
		}

		public void onRowEnd() {
			// Rows without a key value are skipped; a second failure for the same key replaces the
			// first.
			if (currentId != null) {
				failures.put(currentId, currentReason);
			}
			columnIndex = 0;
			currentId = null;
			currentReason = null;
			if (inHeader)
				inHeader = false;
		}
		
		public String getFailure(String id) {
			return failures.get(id);
		}
	}
}
