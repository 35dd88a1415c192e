package FenvoZa;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ActivityReader extends ActivityReaderBase
{
	private final boolean useCdataMapping;
	private Hashtable<String, String> attributeMapping;
	private long sinceTime;
	
	public ActivityReader(SourceMetadata meta) throws HttpException
	{
		super(meta);
		this.done = false;
		this.useCdataMapping = (FieldMetadata.usesAttributeMapping(this.metadata) && !PlatformUtils.equalsIgnoreCase(this.metadata.getName(), "activities"));
	}
	
	@Override
	protected Hashtable<String, String> getColumnMapping() throws HttpException
	{
		Hashtable<String, String> default2 = super.getColumnMapping();
		if (this.useCdataMapping)
		{
			default2.put("/json/result/attributes/name", "cdata_internal_mapping_attribute_name");
			default2.put("/json/result/attributes/value", "cdata_internal_mapping_attribute_value");
	    }
		this.attributeMapping = default2;
		return default2;
	}
	
	@Override
	protected String getStartBookmark() throws HttpException
	{
		String bookmark = this.state.getBookmark();
		if (PlatformUtils.isEmpty(bookmark))
		{
	      	QueryFilterBuilder c = new QueryFilterBuilder(this.connection.getSettings(), this
	          .metadata, this.criteria, this.options, true, null, -1);
	      	c.build();
	      	FilterValue c1 = c.getFilter("activityDateTimeGTE");
	      	FilterValue c2 = c.getFilter("activityDateTimeLTE");
	      	DateTimeValue dc1 = null;
	      	if (c1 == null)
	      	{
	        	dc1 = DateTimeValue.fromMillis(1104537600000L, true);
	      	}
	      	else
	      	{
	        	dc1 = DateTimeValue.parse(c1.getValue(), false, true);
	      	}
	      
		    DateTimeValue dc2 = null;
		    if (c2 == null)
		    {
		        dc2 = DateTimeValue.now();
		    }
		    else
		    {
		        dc2 = DateTimeValue.parse(c2.getValue(), false, true);
		    }
	      
		    long endTime = dc2.getMillis();
	     	bookmark = MarketoHelpers.formatDate(dc1, this.options) + "," + PlatformUtils.longToString(endTime);
	    }
		
		String[] bookmarks = PlatformUtils.split(bookmark, ",");
		this.sinceTime = PlatformUtils.parseLong(bookmarks[1], -1L);
	    return bookmarks[0];
	}
	
	@Override
	protected void saveBookmark(String bookmark)
	{
	    super.saveBookmark(bookmark + "," + PlatformUtils.longToString(this.sinceTime));
	}
	
	@Override
	public void process(Tuple tuple) throws HttpException
	{
		if(this.done)
		{
			return;
		}
		
		RowData rt = tuple.getRow();
		if (this.sinceTime != -1)
		{
			String createdAt = rt.getString("activitydate");
			if (!PlatformUtils.isEmpty(createdAt))
			{
				DateTimeValue tempDate = DateTimeValue.parse(createdAt, true, false);
				if (tempDate == null || tempDate.getMillis() > this.sinceTime)
				{
					this.done = true;
					return;
				}
			}
	    }
		
		if (this.useCdataMapping)
		{
			HashMap<String, Object> internalMapping = rt.getColumnIndexes();
			Object ti1 = internalMapping.get("cdata_internal_mapping_attribute_name");
			int nameCol = ti1 == null ? -1 : ((Integer)ti1).intValue();
			ti1 = internalMapping.get("cdata_internal_mapping_attribute_value");
			int valueCol = ti1 == null ? -1 : ((Integer)ti1).intValue();
			
			for (int i = 0; i < rt.getValueCount(nameCol); i++)
			{
				String attributeName = rt.getValue(nameCol, i);
				String key = PlatformUtils.coalesce(this.attributeMapping.get("/json/result/cdata_internal_attribute/" + attributeName), attributeName);
				rt.setValue(key, rt.getValue(valueCol, i));
			}
			
			Vector listToRemove = rt.getColumns();
			if(nameCol != -1)
			{
				listToRemove.set(nameCol, null);
			}
			
			if (valueCol != -1)
			{
				listToRemove.set(valueCol, null);
	        }
	    }
		super.process(tuple);
	}
}
