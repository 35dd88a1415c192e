/*
 * Describes one field's metadata as a fixed set of flags and strings, filled from a
 * FieldInfo.Builder whose public fields and chained setters collect the values before build()
 * copies them in. The class also serves as a Comparator for sorting field lists: preferred fields
 * come first, then the rest by name ignoring case. The Boolean-typed members nullable and
 * calculated can stay null when the builder never set them, and getNullable and getCalculated
 * return that null as is.
 */
package FenvoZa;

import java.util.Comparator;
import java.util.Hashtable;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FieldInfo implements Comparator, FieldInfoTypes
{
	private final boolean preferred, readOnly, required, searchable, sortable,
			filterable, groupable;

	private final Boolean nullable, calculated;

	private final String internalName, label, description, name, type, format,
			category, group, xpath, restName, apiValue, apiPath, apiKey,
			apiParam;
	private final Boolean deprecated;
	private final int length;

	private final Hashtable attributes;

	// Copies each builder value; the attributes Hashtable is taken by reference, so entries added
	// to the builder afterwards also show through getAttributes of this instance.
	private FieldInfo(Builder builder)
	{
		preferred = builder.preferred;
		readOnly = builder.readOnly;
		required = builder.required;
		searchable = builder.searchable;
		nullable = builder.nullable;
		sortable = builder.sortable;
		filterable = builder.filterable;
		groupable = builder.groupable;
		internalName = builder.internalName;
		label = builder.label;
		description = builder.description;
		name = builder.name;
		type = builder.type;
		format = builder.format;
		deprecated = builder.deprecated;
		category = builder.category;
		group = builder.group;
		xpath = builder.xpath;
		restName = builder.restName;
		apiValue = builder.apiValue;
		apiPath = builder.apiPath;
		length = builder.length;
		attributes = builder.attributes;
		apiKey = builder.apiKey;
		apiParam = builder.apiParam;
		calculated = builder.calculated;
	}

	public int compare(Object objA, Object objB)
	{
		// Returns 0 when either argument is not a FieldInfo, so such pairs count as equal and keep
		// no defined order between them.
		if(!(objA instanceof FieldInfo && objB instanceof FieldInfo))
			return 0;

		FieldInfo fi1 = (FieldInfo)objA;
		FieldInfo fi2 = (FieldInfo)objB;

		// A preferred field against a non-preferred one gives -1, the reverse gives 1; two of the
		// same kind fall through to the name comparison, e.g. "Zip" and "address" compare as "zip"
		// and "address", so "address" sorts first.
		if(fi1.preferred && !fi2.preferred)
			return -1;

		if(!fi1.preferred && fi2.preferred)
			return 1;

		return Utils.compare(fi1.getName().toLowerCase(), fi2.getName()
				.toLowerCase());
	}

	public boolean isPreferred()
	{
		return preferred;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public boolean isRequired()
	{
		return required;
	}

	public boolean isSearchable()
	{
		return searchable;
	}

	// Null when the builder's nullable(...) was never called, so callers must tell unknown apart
	// from false.
	public Boolean getNullable()
	{
		return nullable;
	}

	public boolean isSortable()
	{
		return sortable;
	}

	public boolean isFilterable()
	{
		return filterable;
	}

	public boolean isGroupable()
	{
		return groupable;
	}

	public Boolean getCalculated()
	{
		return calculated;
	}

	public String getInternalName()
	{
		return internalName;
	}

	public String getLabel()
	{
		return label;
	}

	public String getDescription()
	{
		return description;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getFormat()
	{
		return format;
	}

	public Boolean getDeprecated()
	{
		return deprecated;
	}

	public String getCategory()
	{
		return category;
	}

	public String getGroup()
	{
		return group;
	}

	public String getXpath()
	{
		return xpath;
	}

	public String getRestName()
	{
		return restName;
	}

	public String getApiValue()
	{
		return apiValue;
	}

	public String getApiPath()
	{
		return apiPath;
	}

	public String getApiKey()
	{
		return apiKey;
	}

	public String getApiParam()
	{
		return apiParam;
	}

	// -1 unless the builder set a length.
	public int getLength()
	{
		return length;
	}

	// Attributes of the field as a Hashtable of String keys to String values.
	public Hashtable getAttributes()
	{
		return attributes;
	}

	/**
	 * Builder for FieldInfo instances.
	 */
	public static class Builder extends FieldOptions implements Cloneable
	{
		public boolean preferred = false;
		public boolean readOnly = false;
		public boolean required = false;
		public boolean searchable = false;
		/**
		 * Stays null until nullable(boolean) is called; the boolean is boxed on assignment.
		 */
		public Boolean nullable = null;
		public boolean sortable = false;
		public boolean filterable = false;
		public boolean groupable = false;
		
		public String internalName = "";
		public String label = "";
		public String description = "";
		public String name = "";
		/**
		 * Anything not set keeps these defaults: type "string", other strings empty, flags false
		 * and deprecated false.
		 */
		public String type = "string";
		public String format = "";
		public Boolean deprecated = false;
		public String category = "";
		public String group = "";
		public String xpath = "";
		public String restName = "";
		public String apiValue = "";
		public String apiPath = "";
		public String apiKey = "";
		public Boolean calculated = null;
		public String apiParam = "";
		/**
		 * -1 marks a length that was never given.
		 */
		public int length = -1;
		/**
		 * Starts as an empty table; attributes(...) replaces it with the caller's table rather
		 * than merging into it.
		 */
		public Hashtable attributes = new Hashtable();

		public Builder preferred(boolean preferred)
		{
			this.preferred = preferred;
			return this;
		}

		public Builder readOnly(boolean readOnly)
		{
			this.readOnly = readOnly;
			return this;
		}

		public Builder required(boolean required)
		{
			this.required = required;
			return this;
		}

		public Builder searchable(boolean searchable)
		{
			this.searchable = searchable;
			return this;
		}

		public Builder nullable(boolean nullable)
		{
			this.nullable = nullable;

			return this;
		}

		public Builder sortable(boolean sortable)
		{
			this.sortable = sortable;
			return this;
		}

		public Builder filterable(boolean filterable)
		{
			this.filterable = filterable;
			return this;
		}

		public Builder groupable(boolean groupable)
		{
			this.groupable = groupable;
			return this;
		}

		public Builder internalName(String internalName)
		{
			this.internalName = internalName;
			return this;
		}

		public Builder label(String label)
		{
			this.label = label;
			return this;
		}

		public Builder description(String description)
		{
			this.description = description;
			return this;
		}

		public Builder name(String name)
		{
			this.name = name;
			return this;
		}

		public Builder type(String type)
		{
			this.type = type;
			return this;
		}

		public Builder format(String format)
		{
			this.format = format;
			return this;
		}

		public Builder deprecated(Boolean deprecated)
		{
			this.deprecated = deprecated;
			return this;
		}

		public Builder category(String category)
		{
			this.category = category;
			return this;
		}

		public Builder group(String group)
		{
			this.group = group;
			return this;
		}

		public Builder xpath(String xpath)
		{
			this.xpath = xpath;
			return this;
		}

		public Builder restName(String restName)
		{
			this.restName = restName;
			return this;
		}

		public Builder apiParam(String apiParam)
		{
			this.apiParam = apiParam;
			return this;
		}

		public Builder apiValue(String apiValue)
		{
			this.apiValue = apiValue;
			return this;
		}

		public Builder apiPath(String apiPath)
		{
			this.apiPath = apiPath;
			return this;
		}

		public Builder apiKey(String apiKey)
		{
			this.apiKey = apiKey;
			return this;
		}

		public Builder length(int length)
		{
			this.length = length;
			return this;
		}

		public Builder calculated(boolean calculated)
		{
			this.calculated = calculated;
			return this;
		}
		
		// Attributes of the fields as a Hashtable of String keys to String values.
		public Builder attributes(Hashtable attrs)
		{
			this.attributes = attrs;
			return this;
		}

		public Builder addAttribute(String key, String value)
		{
			// Recreates the table when attributes(null) left it null.
			if(attributes == null)
				attributes = new Hashtable();
			attributes.put(key, value);
			return this;
		}

		public FieldInfo build()
		{
			// The builder stays usable after build(); each call makes a new FieldInfo from the
			// builder's current values.
			return new FieldInfo(this);
		}

		@Override
		public Object clone()
		{
			// Rebuilds through the setters and gives the copy its own shallow clone of the
			// attributes table, whose keys and values are shared with this builder.
			FieldInfo.Builder copy = new FieldInfo.Builder().preferred(preferred)
					.readOnly(readOnly).required(required)
					.searchable(searchable).sortable(sortable).groupable(groupable)
					.filterable(filterable).internalName(internalName)
					.label(label).description(description).name(name)
					.type(type).format(format).deprecated(deprecated)
					.category(category).group(group).xpath(xpath)
					.restName(restName).apiParam(apiParam).apiValue(apiValue)
					.apiPath(apiPath).apiKey(apiKey).length(length)
					.attributes((Hashtable)attributes.clone());
			// nullable and calculated are assigned directly because their setters take a primitive
			// boolean, and passing a null Boolean to them would throw a NullPointerException on
			// unboxing.
			copy.nullable = nullable;
			copy.calculated = calculated;
			return copy;
		}
	}
}
