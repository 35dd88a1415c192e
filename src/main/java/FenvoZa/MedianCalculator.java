package FenvoZa;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class is responsible for calculating the median of in-memory datasets.
 *
 * <p>The implementation uses the "Median of Medians" algorithm to determine the
 * median (the element that would be in the middle of the list if it was sorted)
 * in linear time.
 */
public class MedianCalculator {

	/**
	 * Group size for median of medians; the last group of a list may hold fewer elements.
	 */
	private static int PARTITION_SIZE = 9;

	private ValueComparator comparator;
	private EvalContext context;

	public MedianCalculator(EvalContext context) {
		this.comparator = new ValueComparator(context);
		this.context = context;
	}

	/**
	 * Find the median of a relatively small list of elements. Can for example be
	 * used to find the median of 9 elements.
	 */
	private SqlValue medianOf(List<SqlValue> values)
			throws Exception {
		int count = values.size();

		// Sorts the caller's list in place. An empty list makes the get below throw
		// IndexOutOfBoundsException.
		Collections.sort(values, comparator);

		// With 5 elements index 2 is returned. With 4, indices 1 and 2 are averaged, so the result
		// need not be one of the elements.
		SqlValue median = values.get(count / 2);

		if (count % 2 == 1) {
			return median;
		} else {
			// For an even number of elements, the median is defined as the
			// average of the two entries in the middle.

			SqlValue value1 = values.get(count / 2 - 1);

			value1 = ValueMath.add(value1, median, context);
			value1 = ValueMath.divide(value1, 2L);

			return value1;
		}
	}

	/**
	 * Find an approximate median of a list of elements by breaking the list into
	 * groups of PARTITION_SIZE, finding the median of each group and then taking
	 * the median of those medians.
	 */
	private SqlValue medianOfGroups(List<SqlValue> values)
			throws Exception {
		// Lists of up to 8 elements skip grouping and get their exact median.
		if (values.size() < PARTITION_SIZE) {
			return medianOf(values);
		}

		List<List<SqlValue>> groups = groupIntoChunks(values,
				PARTITION_SIZE);

		List<SqlValue> medians = new ArrayList<SqlValue>();
		for (List<SqlValue> group : groups) {
			medians.add(medianOf(group));
		}

		// The pivot can be an average of two group entries that equals no element. In that case
		// pivotList below stays empty and all elements fall into the low and high lists.
		return medianSelect(medians);
	}

	/**
	 * Group the specified list into sub-lists, each of the specified size.
	 */
	private List<List<SqlValue>> groupIntoChunks(List<SqlValue> values,
			int chunkSize) {
		List<List<SqlValue>> groups = new ArrayList<List<SqlValue>>();

		for (int startIndex = 0; startIndex < values.size(); startIndex += chunkSize) {
			List<SqlValue> group = new ArrayList<SqlValue>();
			for (int i = 0; i < chunkSize; i++) {
				int index = startIndex + i;
				if (index < values.size()) {
					group.add(values.get(index));
				}
			}

			groups.add(group);
		}

		return groups;
	}

	/**
	 * Find the element that would be the <code>k</code>'th index if the list
	 * specified is sorted.
	 */
	private SqlValue selectKth(List<SqlValue> values,
			int k) throws Exception {
		// k must lie in 0..size-1. An empty list reaches medianOf and throws.
		if (values.size() == 1) {
			return values.get(0);
		}

		SqlValue pivot = medianOfGroups(values);

		List<SqlValue> lowList = new ArrayList<SqlValue>();
		List<SqlValue> highList = new ArrayList<SqlValue>();
		List<SqlValue> pivotList = new ArrayList<SqlValue>();

		// Three-way partition: all copies of the pivot gather in pivotList, so runs of duplicates
		// end the recursion in one step.
		for (SqlValue value : values) {
			int result = value.compare(pivot, context);
			if (result < 0) {
				lowList.add(value);
			} else if (result > 0) {
				highList.add(value);
			} else {
				pivotList.add(value);
			}
		}

		if (k < lowList.size()) {
			// The value must be in the low list.
			return selectKth(lowList, k);
		}

		// For the high list, k is shifted by the elements below and equal to the pivot. For
		// example, k = 7 with 3 low and 2 equal elements becomes k = 2.
		if (k < lowList.size() + pivotList.size()) {
			// The value must be one of the identicals.
			return pivotList.get(0);
		}

		// The value must be in the high list.
		return selectKth(highList, k - lowList.size() - pivotList.size());
	}

	/**
	 * Adds the value to a BigDecimal zero for Types.DECIMAL and to a Double zero for every other
	 * scalingType.
	 */
	private SqlValue addZero(SqlValue value, int scalingType)
			throws Exception {
		SqlValue zero;
		if (scalingType == Types.DECIMAL) {
			zero = new LiteralValue(new BigDecimal(0));
		} else {
			zero = new LiteralValue(Double.valueOf(0));
		}

		return ValueMath.add(zero, value, context);
	}

	/**
	 * Find the median of the list of values specified and return it. This method
	 * modifies the list specified to some degree.
	 */
	private SqlValue medianSelect(List<SqlValue> values)
			throws Exception {
		int count = values.size();

		SqlValue median = selectKth(values, count / 2);

		if (count % 2 == 1) {
			return median;
		} else {
			SqlValue value1 = selectKth(values, count / 2 - 1);

			value1 = ValueMath.add(value1, median, context);
			value1 = ValueMath.divide(value1, 2L);

			return value1;
		}
	}

	/**
	 * Find the median of the list of values specified and return it. This method
	 * modifies the list specified to some degree.
	 */
	public SqlValue percentile(List<SqlValue> values, int scalingType)
			throws Exception {
		// Returns the median, not an arbitrary percentile. For values 1, 2, 3, 4, selectKth runs
		// for k = 2 and k = 1, giving (3 + 2) / 2. Each selectKth call leaves the list contents as
		// they are; only the order from medianOf sorts of sublists can differ.
		int count = values.size();

		SqlValue median = selectKth(values, count / 2);
		// Each middle value and the final average pass through addZero, so all three use the same
		// zero kind.
		median = addZero(median, scalingType);

		if (count % 2 == 1) {
			return median;
		} else {
			SqlValue value1 = selectKth(values, count / 2 - 1);
			value1 = addZero(value1, scalingType);

			value1 = ValueMath.add(value1, median, context);
			value1 = ValueMath.divide(value1, 2L);

			return addZero(value1, scalingType);
		}
	}

	/**
	 * This class is an implementation of the {@link Comparator} interface that
	 * can be used to compare two {@link SqlValue} objects.
	 */
	public class ValueComparator implements Comparator {

		private EvalContext context;

		public ValueComparator(EvalContext context) {
			this.context = context;
		}

		public int compareValues(SqlValue value1, SqlValue value2) {
			return value1.compare(value2, context);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareValues((SqlValue) o1, (SqlValue) o2);
		}
	}
}
