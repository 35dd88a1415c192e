/*
 * Stored procedure that sends one HTTP request, built from the configured method, endpoint, body
 * and content type, and parses the JSON reply using row paths and a column map. doRequest connects
 * a JsonResponseParser to this object as its listener; the parser's row paths default to
 * /json/result, its column map comes from buildErrorMap, and it also gets a reader for
 * /json/warnings. buildResponse works the other way, turning supplied input parameters into a JSON
 * request body. Results are finished from onResponse or, if that never fires, once after the
 * request returns.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class JsonResponseBuilder extends StoredProcedure implements ResponseListener {
	private String endpoint;

	private String method = "GET";

	private String contentType = "application/json";

	private String body;

	private final List<String> paths = new ArrayList<>();

	protected RequestInterceptor handler = null;

	/**
	 * Set by onResponse so that doRequest does not finish the results a second time.
	 */
	private boolean responded = false;

	public JsonResponseBuilder(ConnectionSession session) throws HttpException {
		super(session);
		// Default row path; clearPaths removes it before other paths are added.
		addPath("/json/result");
	}

	@Override
	protected void doExecute() throws HttpException {
		doRequest(method, endpoint, body);
	}

	protected void doRequest(String method, String uri, String body) throws HttpException {
		JsonResponseParser response = createHandler();

		response.setListener(this);

		JsonPathReader warnings = new JsonPathReader(new String[] { "/json/warnings" }, null, null, null, null, null, null, null);

		response.addReader(warnings);

		AbstractResponseHandler request = RequestFactory.createRequestWithBody(uri, body, contentType, connection, response,
				handler);

		try {

			request.send(method);

			// A warning in the response is reported through the Details output rather than thrown.
			HttpException ex = warnings.getWarning();

			if (ex != null) {

				setOutput("Details", Settings.describe(ex));
			}

			if (responded == false) {

				finishResults();
			}

		} catch (HttpException ex) {

			// Errors whose code parses to 500 or more are wrapped; codes below 500, or codes that
			// are not numeric and so parse to -1, are rethrown unchanged.
			if (Settings.parseInt(ExceptionUtils.getCode(ex), -1) >= 500) {

				throw ServerErrors.wrap(ex);
			}

			throw ex;
		}
	}

	public JsonResponseParser createHandler() throws HttpException {
		JsonResponseParser response = new JsonResponseParser(session);
		response.setNullValueMode(NullValueMode.EMPTY_STRING);
		response.setStrict(false);
		response.setColumnPaths(buildErrorMap(resultInfo));
		response.setIncludeEmpty(false);
		response.setRowPaths((ArrayList) paths);
		return response;
	}

	/**
	 * Maps the /json/result/ XPath of every column whose direction is not 1 to its display name,
	 * and adds a fixed mapping from /json/result/reasons/message to the Details column.
	 */
	public Hashtable<String, String> buildErrorMap(ParameterList resultInfo) throws HttpException {
		Hashtable<String, String> errorMap = new Hashtable<>();

		for (int i = 0; i < resultInfo.getCount(); i++) {
			ColumnInfo info = resultInfo.get(i);

			if (info.getDirection() != 1) {
				String label = FieldMetadata.getXPath(info, info.getName(), "/json/result/");

				errorMap.put(label, Settings.toDisplayName(info.getName()));
			}
		}

		errorMap.put("/json/result/reasons/message", "Details");

		return errorMap;
	}

	/**
	 * Only columns with direction 1, a JSON filter name and at least one supplied argument are
	 * written, each under /json/ plus that filter name.
	 */
	public RequestBodyBuilder buildResponse() throws HttpException {
		RequestBodyBuilder outBuilder = new RequestBodyBuilder();

		for (int i = 0; i < resultInfo.getCount(); i++) {
			ColumnInfo info = resultInfo.get(i);

			if (info.getDirection() != 1) {

				continue;
			}

			String type = FieldMetadata.getJsonFilterName(info);

			if (null == type) {

				continue;
			}

			String name = "/json/" + type;

			if (session.getArguments().getCount(info.getName()) != 0) {

				String value = null;

				if (FieldMetadata.isArray(info)) {

					int typeUsed = 0;

					int arrayFieldType = FieldMetadata.getOfTypeSize(info, info.getDataType());

					int precision = ConfigReader.toJsonType(arrayFieldType, JsonValueType.DEFAULT);

					List<String> params = MarketoHelpers.splitCsv(getParameter(info.getName()));

					// Each CSV element is trimmed, formatted for the element type and written at
					// its index, so "a, b" for /json/ids gives /json/ids[0]=a and /json/ids[1]=b;
					// when the name contains '{', the index goes through Settings.fillPlaceholder
					// instead.
					for (String param : params) {

						value = param.trim();

						value = QueryFilterBuilder.formatValue(value, arrayFieldType, "yyyy-MM-dd'T'HH:mm:ss.fffZ");

						String actualType = name;

						int idx = actualType.indexOf('{');

						if (idx >= 0) {

							actualType = Settings.fillPlaceholder(actualType, Settings.intToString(typeUsed));

						} else {

							actualType = actualType + "[" + Settings.intToString(typeUsed) + "]";
						}

						outBuilder.add(actualType, value, precision);

						typeUsed++;
					}

				} else if (FieldMetadata.isAggregate(info)) {

					// Aggregate values are passed through raw, without formatting.
					outBuilder.add(name, getParameter(info.getName()), JsonValueType.RAW);

				} else {

					value = getParameter(info.getName());

					value = QueryFilterBuilder.formatValue(value, info.getDataType(), "yyyy-MM-dd'T'HH:mm:ss.fffZ");

					outBuilder.add(name, value, ConfigReader.toJsonType(info.getDataType(), JsonValueType.DEFAULT));
				}
			}
		}

		return outBuilder;
	}

	@Override
	public void onResponse(ResponseEvent evt) throws HttpException {
		responded = true;

		finishResults();
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void clearPaths() {

		paths.clear();
	}

	public void addPath(String path) {

		paths.add(path);
	}

	public String getOption(String name) throws HttpException {
		return getParameter(name);
	}

	public List<String> getOptionList(String name) throws HttpException {
		return getParameterList(name);
	}

	public void setUrl(String url) {
		setEndpoint(url);
	}

	public RequestBodyBuilder getRequestData() throws HttpException {
		return buildResponse();
	}

	public void clearBody() {
		clearPaths();
	}

	public void setResultPath(String path) {
		addPath(path);
	}

	public void setHttpMethod(String method) {
		setMethod(method);
	}

	public void setPostData(String body) {
		setBody(body);
	}

	public RequestBodyBuilder createJsonBuilder() throws HttpException {
		return buildResponse();
	}
}
