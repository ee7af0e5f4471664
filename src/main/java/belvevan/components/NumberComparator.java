package belvevan.components;

import java.util.Comparator;

/**
 * Sorts table cells: nulls first, numbers by value, comparables of one class by compareTo, anything
 * else by its text.
 */
public class NumberComparator implements Comparator<Object> {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return o1 == null ? (o2 == null ? 0 : -1) : 1;
		}
		if (o1 instanceof Number && o2 instanceof Number) {
			Number n1 = (Number) o1;
			Number n2 = (Number) o2;
			// Two integral values compare as long, since doubles cannot keep apart longs above
			// 2^53; any other pair of numbers compares as double.
			if (isIntegral(n1) && isIntegral(n2)) {
				return Long.compare(n1.longValue(), n2.longValue());
			}
			return Double.compare(n1.doubleValue(), n2.doubleValue());
		}
		// Only one class on both sides, so compareTo never receives a foreign type; other pairs
		// fall back to their text.
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareTo(o2.toString());
	}

	private static boolean isIntegral(Number n) {
		return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
	}
}
