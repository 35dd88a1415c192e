package FenvoZa;

import java.util.Hashtable;

public class PagedRequest extends XmlSubelementsRequest
{
	private boolean nextPageSent = false;

	public PagedRequest(RequestContext context) throws HttpException
	{
		super(300, context);
	}

	@Override
	protected HttpRequest buildRequest() throws HttpException
	{
		HttpRequest request = super.buildRequest();
		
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
	public void processResponse(Response response) throws HttpException
	{
		ResponseData map = response.getData();
		if (!nextPageSent)
		{
			String token = map.get("pageInfo_nextPageToken");
			if (Settings.parseBoolean(map.get("pageInfo_hasMore"), !Settings.isBlank(token)))
			{
				setNextToken(token);
				nextPageSent = true;
			}
		}
		if (map.getMap().containsKey("@isoutervalue"))
			return;
		
		super.processResponse(response);
	}
	
}
