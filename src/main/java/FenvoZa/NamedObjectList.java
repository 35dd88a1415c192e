package FenvoZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The shared base of the metadata lists (CatalogList, CatalogSchemaList, TableMetadataList, ItemSorter): storage, sort,
 * filter and lookup by key. A subclass overrides one name of each hook chain (key, named value).
 */
public class NamedObjectList implements Comparator<Object> {
	/** Filter operations: equal text, a JDBC pattern (% and _, \ their escape), and "not hidden". */
	public static final int EQUALS = 1, LIKE = 2, NOT_HIDDEN = 1001;

	/**
	 * The list is a copy of the array given, so add, sort and filter never change the caller's
	 * array.
	 */
	protected List<Object> items;

	public NamedObjectList(Object[] a_items) {
		items = new ArrayList<Object>(Arrays.asList(a_items));
	}

	public int getCount() {
		return items.size();
	}

	public int size() {
		return getCount();
	}

	public void add(Object a_item) {
		items.add(a_item);
	}

	public Object getObject(int a_index) throws HttpException {
		// Out of range goes to checkIndex, which here always throws a ConnectorException.
		if (a_index < 0 || a_index >= items.size())
			checkIndex(a_index);
		return items.get(a_index);
	}

	public Object elementAt(int a_index) throws HttpException {
		return getObject(a_index);
	}

	public Object getElement(int a_index) throws ConnectorException {
		if (a_index < 0 || a_index >= items.size())
			throw new ConnectorException("Invalid index [" + a_index + "].");
		return items.get(a_index);
	}

	/**
	 * The first item whose key matches, ignoring case, wins. With none, checkName decides, and
	 * here it throws, so null comes back only from an override that returns.
	 */
	public Object findObject(String a_key) throws HttpException {
		for (Object o : items)
			if (compareNames(getObjectKey(o), a_key) == 0)
				return o;
		checkName(a_key);
		return null;
	}

	public String getFieldValue(int a_index, String a_field) throws HttpException {
		return getObjectValue(getObject(a_index), a_field);
	}

	public String getValueByName(String a_key, String a_field) throws HttpException {
		return getObjectValue(findObject(a_key), a_field);
	}

	/** Sorts the items with compare. */
	public NamedObjectList sort() {
		items.sort(this);
		return this;
	}

	/** Keeps the items that match: a null value matches all. */
	public NamedObjectList filter(int a_operation, String a_value, String a_field) {
		// Without a value only NOT_HIDDEN filters; any other operation keeps every item.
		if (a_value != null || a_operation == NOT_HIDDEN)
			items.removeIf(o -> !matchesObject(o, a_operation, a_value, a_field));
		return this;
	}

	protected boolean matchesObject(Object a_item, int a_operation, String a_value, String a_field) {
		// At this level every item counts as not hidden.
		if (a_operation == NOT_HIDDEN)
			return true;
		String v = getObjectValue(a_item, a_field);
		if (a_operation == LIKE)
			return v != null && v.matches(likePattern(a_value));
		return compareNames(v, a_value) == 0;
	}

	/** The regex of a JDBC pattern: % any text, _ any character; \ (getSearchStringEscape) takes the next as it is. */
	private static String likePattern(String a_value) {
		// (?is) makes the match case-insensitive and lets . cross line breaks. Example: a\_b%
		// becomes (?is)\Qa\E\Q_\E\Qb\E.*, which must match the whole value.
		StringBuilder r = new StringBuilder("(?is)");
		for (int i = 0; i < a_value.length(); i++) {
			char ch = a_value.charAt(i);
			// A trailing backslash has nothing to escape and is taken as a literal.
			if (ch == '\\' && i + 1 < a_value.length())
				r.append(Pattern.quote(String.valueOf(a_value.charAt(++i))));
			else
				r.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
		}
		return r.toString();
	}

	public int compareNames(String a, String b) {
		// Null sorts before any name; other names compare ignoring case.
		return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareToIgnoreCase(b);
	}

	public int compareStrings(String a, String b) {
		return compareNames(a, b);
	}

	protected void checkIndex(int a_index) throws HttpException {
		throw new ConnectorException("Invalid index [" + a_index + "].");
	}

	protected void checkName(String a_name) throws HttpException {
		throw new ConnectorException("Invalid name '" + a_name + "'.");
	}

	/**
	 * The hook chain runs getObjectValue, getNameByKey, nameFor, getObjectKey, getItemName,
	 * nameOf, getKey. By default the field is ignored and every step yields the item's key.
	 */
	protected String getObjectValue(Object a_item, String a_field) {
		return getNameByKey(a_item, a_field);
	}

	protected String getNameByKey(Object a_item, String a_field) {
		return nameFor(a_item, a_field);
	}

	protected String nameFor(Object a_item, String a_field) {
		return getObjectKey(a_item);
	}

	protected String getObjectKey(Object a_item) {
		return getItemName(a_item);
	}

	protected String getItemName(Object a_item) {
		return nameOf(a_item);
	}

	protected String nameOf(Object a_item) {
		return getKey(a_item);
	}

	protected String getKey(Object a_item) {
		// A null item becomes the text "null".
		return String.valueOf(a_item);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareNames(getObjectKey(o1), getObjectKey(o2));
	}
}
