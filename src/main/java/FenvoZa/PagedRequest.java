/*
 * Extends an XML subelements request so that it is marked paged, maps two JSON paging fields into
 * form fields, and records the next-page token from the first response that reports more data.
 */
package FenvoZa;

import java.util.Hashtable;

public class PagedRequest extends XmlSubelementsRequest
{
	private boolean nextPageSent = false;

	public PagedRequest(QueryJob context) throws HttpException
	{
		super(300, context);
	}

	@Override
	protected RequestBuilder buildRequest() throws HttpException
	{
		RequestBuilder request = super.buildRequest();
		
		request.setPaged(true);
		return request;
	}
	
	@Override
	protected Hashtable<String, String> collectFormFields() throws HttpException
	{
		Hashtable<String, String> fields = super.collectFormFields();
		
		fields.put("/json/nextPageToken", "pageInfo_nextPageToken");
		fields.put("/json/moreResult", "pageInfo_hasMore");
		return fields;
	}
	
	@Override
	public void onResult(QueryResult response) throws HttpException
	{
		JsonRecord map = response.getData();
		if (!nextPageSent)
		{
			String token = map.get("pageInfo_nextPageToken");
			// When hasMore is missing, the non-blank state of the token is passed to parseBoolean
			// as its fallback, and once a token is stored later responses no longer change it.
			if (Settings.parseBoolean(map.get("pageInfo_hasMore"), !Settings.isBlank(token)))
			{
				trace.setNextToken(token);
				nextPageSent = true;
			}
		}
		// A response with an @isoutervalue key stops here, so the base class never handles it,
		// although its paging fields were still read above.
		if (map.getMap().containsKey("@isoutervalue"))
			return;
		
		super.onResult(response);
	}
	
}
