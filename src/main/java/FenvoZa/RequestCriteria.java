package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** The criteria of a request: the filter criteria, with the row limit and offset they ask for. */
public class RequestCriteria {
    private final List<FilterCriterion> criteria = new ArrayList<>();
    /**
     * Limit and offset stay -1 until set; the setters accept any int unchecked.
     */
    private int limit = -1;
    private int offset = -1;

    /** Adds a criterion. */
    public void addCriterion(FilterCriterion c) {
        criteria.add(c);
    }

    /** Sets the row limit. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Sets the row offset. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Returns the internal list itself, so changes through it alter these criteria.
     */
    public List<FilterCriterion> getCriteria() {
        return criteria;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
