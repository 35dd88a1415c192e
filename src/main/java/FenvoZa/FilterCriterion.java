/*
 * Holds one filter condition along with an optional row limit and offset. applyTo registers the
 * condition on a request. matches tests a string by exact equality or by substring.
 */
package FenvoZa;

public class FilterCriterion {
	/**
	 * A limit or offset of -1 means unset, and applyTo then leaves the request's own value alone.
	 */
	private int limit = -1;
	private int offset = -1;
	private String value = "";
	private String alias = "";
	private String columnName = null;

	enum MatchMode {
		Equals, Contains
	};

	private MatchMode matchMode = MatchMode.Equals;

	public void setLimit(final int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return this.limit;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return this.columnName;
	}

	public void setOffset(final int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return this.offset;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public void setAlias(final String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setMatchMode(final String matchModeString) {

		// Empty or unrecognised mode strings leave the current mode unchanged, so the default
		// stays Equals. The mode names are matched ignoring case.
		if (StringUtil.isEmpty(matchModeString)) {
			return;
		}
		if (StringUtil.equalsIgnoreCase(matchModeString, "contains")) {
			matchMode = MatchMode.Contains;
		} else if (StringUtil.equalsIgnoreCase(matchModeString, "equals")) {
			matchMode = MatchMode.Equals;
		}

	}

	public void applyTo(final RequestCriteria crit) {
		crit.addCriterion(this);
		if (limit != -1) {
			crit.setLimit(limit);
		}
		if (offset != -1) {
			crit.setOffset(offset);
		}
	}

	public boolean matches(final String value) {
		if (this.matchMode == MatchMode.Equals) {
			// Both modes compare case-sensitively. Contains tests whether the stored value is a
			// substring of the argument.
			return value.equals(this.value);
		} else {
			return value.contains(this.value);
		}
	}
}
