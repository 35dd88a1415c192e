/*
 * Reads activity rows through the base reader, cutting off rows dated past an end time and
 * optionally pivoting attribute name/value pairs into columns. getStartBookmark returns the start
 * part of a start,endMillis bookmark and keeps the end in sinceTime, which saveBookmark appends
 * again when the bookmark is stored. process uses attributeMapping, which only getColumnMapping
 * sets, so the column mapping must be requested before the first row when pivoting is on.
 */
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
		// Pivoting is fixed at construction. It is on only when the metadata uses attribute
		// mapping and the source is not named activities, compared without regard to case.
		this.useCdataMapping = (FieldMetadata.usesAttributeMapping(this.metadata) && !PlatformUtils.equalsIgnoreCase(this.metadata.getName(), "activities"));
	}
	
	@Override
	protected Hashtable<String, String> getColumnMapping() throws HttpException
	{
		Hashtable<String, String> mapping = super.getColumnMapping();
		if (this.useCdataMapping)
		{
			mapping.put("/json/result/attributes/name", "cdata_internal_mapping_attribute_name");
			mapping.put("/json/result/attributes/value", "cdata_internal_mapping_attribute_value");
	    }
		this.attributeMapping = mapping;
		return mapping;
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
	      	// With no saved bookmark, the window comes from the query's date filters. A missing
	      	// lower bound falls back to a fixed instant, and a missing upper bound falls back to
	      	// the current time.
	      	FilterValue startFilter = c.getFilter("activityDateTimeGTE");
	      	FilterValue endFilter = c.getFilter("activityDateTimeLTE");
	      	DateTimeValue start = null;
	      	if (startFilter == null)
	      	{
	        	start = DateTimeValue.fromMillis(1104537600000L, true);
	      	}
	      	else
	      	{
	        	start = DateTimeValue.parse(startFilter.getValue(), false, true);
	      	}
	      
		    DateTimeValue end = null;
		    if (endFilter == null)
		    {
		        end = DateTimeValue.now();
		    }
		    else
		    {
		        end = DateTimeValue.parse(endFilter.getValue(), false, true);
		    }
	      
		    long endTime = end.getMillis();
	     	bookmark = MarketoHelpers.formatDate(start, this.options) + "," + PlatformUtils.longToString(endTime);
	    }
		
		String[] bookmarks = PlatformUtils.split(bookmark, ",");
		// A stored bookmark needs a comma. The part after it becomes sinceTime, and if it cannot
		// be parsed the result is -1, which disables the cutoff in process. For example, S,5000
		// returns S and sets sinceTime to 5000.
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
					// A row dated after the cutoff, or one whose date fails to parse, sets done,
					// so this tuple and every later one skip super.process.
					this.done = true;
					return;
				}
			}
	    }
		
		if (this.useCdataMapping)
		{
			HashMap<String, Object> internalMapping = rt.getColumnIndexes();
			Object index = internalMapping.get("cdata_internal_mapping_attribute_name");
			int nameCol = index == null ? -1 : ((Integer)index).intValue();
			index = internalMapping.get("cdata_internal_mapping_attribute_value");
			int valueCol = index == null ? -1 : ((Integer)index).intValue();
			
			for (int i = 0; i < rt.getValueCount(nameCol); i++)
			{
				String attributeName = rt.getValue(nameCol, i);
				String key = PlatformUtils.coalesce(this.attributeMapping.get("/json/result/cdata_internal_attribute/" + attributeName), attributeName);
				rt.setValue(key, rt.getValue(valueCol, i));
			}
			
			Vector listToRemove = rt.getColumns();
			if(nameCol != -1)
			{
				// The internal columns are set to null rather than removed, which keeps every
				// other column at its index.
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
