/*
 * Queries records over HTTP with a form-encoded request and accepts a result only if it contains
 * every required subelement named by the filter. buildRequest maps table columns to result paths,
 * adds the filter's queried collection paths and required subelement paths, and registers this
 * object as the result handler. runQuery sends the request as GET or POST depending on the filter.
 * onResult skips updateRecords for any result missing a required subelement, and tracing is
 * silenced when required subelements exist.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.Hashtable;

public class XmlSubelementsRequest extends BaseLeadQuery implements ResultHandler
{
	/**
	 * These initialisers run after the BaseLeadQuery constructor returns, so reader and filter
	 * must already be set by it.
	 */
	protected final String requestUrl = reader.getUrl();
	protected final String requestBody = reader.getQueryString();

	private final boolean hasRequiredSubelements = !QueryHelper.getRequiredSubelementPaths((FilterNode) filter).isEmpty();
	/**
	 * Stays null unless buildRequest finds required subelements; onResult treats null as nothing
	 * to check.
	 */
	private ArrayList<String> requiredSubelements;

	protected XmlSubelementsRequest(int pageSizeHint, QueryJob context) throws HttpException
	{
		super(pageSizeHint, context);
	}

	@Override
	public void runQuery() throws HttpException
	{
		MarketoRequests.createJsonRequest(
				requestUrl,
				requestBody,
				"application/x-www-form-urlencoded; charset=UTF-8",
				config,
				buildRequest(),
				true,
				JsonResponseHandler.skipErrorCodes,
				true,
				null)
				.execute(QueryHelper.usesGet(filter) ? "GET" : "POST");
	}

	protected RequestBuilder buildRequest() throws HttpException
	{
		Hashtable<String, String> requestFields = collectFormFields();

		ArrayList<String> queriedCollectionPaths = QueryHelper.getQueriedCollectionPaths((FilterNode) filter); 

		// required subelements are always queried
		ArrayList<String> requiredSubelementPaths = QueryHelper.getRequiredSubelementPaths((FilterNode) filter);
		queriedCollectionPaths.addAll(requiredSubelementPaths);
		if (!requiredSubelementPaths.isEmpty())
		{
			requiredSubelements = new ArrayList<String>();
		}
		for (String requiredSubelement : requiredSubelementPaths)
		{
			// Example: path items/item is mapped to the field @required_subelement_items/item, and
			// that field name is what onResult counts in the results.
			String subelementQueryField = "@required_subelement_" + requiredSubelement;
			requestFields.put(requiredSubelement, subelementQueryField);
			requiredSubelements.add(subelementQueryField);
		}

		RequestBuilder request = new RequestBuilder(session);
		request.setHandler(this);
		request.setEmptyValueMode(EmptyValueMode.EMPTY_STRING);
		request.setRepeatedParams(false);
		request.setFields(requestFields);
		request.setIncludeTypeField(false);
		request.setCollectionPaths(queriedCollectionPaths);
		return request;
	}

	/**
	 * @return fields to write to the request
	 * @throws QueryException 
	 */
	protected Hashtable<String, String> collectFormFields() throws HttpException
	{
		Hashtable<String, String> requestFields = new Hashtable<String, String>();
		for (int i = 0; i < tableMeta.getColumnCount(); ++i)
		{
			ColumnMeta field = tableMeta.getColumn(i);
			String fieldName = field.getName();
			// Columns with no parameter name under /json/result/ are left out; if two columns
			// share a parameter name, the later column's name wins.
			String parameterizedName = QueryHelper.getParameterName(field, fieldName, "/json/result/");
			if (!TextUtil.isEmpty(parameterizedName))
			{
				requestFields.put(parameterizedName, TextUtil.escape(field.getName()));
			}
		}
		return requestFields;
	}

	@Override
	public void onResult(QueryResult query) throws HttpException
	{
		JsonRecord results = query.getResults();
		if (requiredSubelements != null)
		{
			for (String requiredSubelement : requiredSubelements)
			{
				// One missing required subelement is enough to skip updateRecords for this result.
				if(results.count(requiredSubelement) == 0)
					return;
			}
		}

		updateRecords();
	}

	protected void traceMessage(String msg)
	{
		if (hasRequiredSubelements)
			return;
		trace.log(msg);
	}
}
