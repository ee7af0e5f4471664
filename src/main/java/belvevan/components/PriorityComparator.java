package belvevan.components;

import java.util.Comparator;

/**
 * Sorts low, normal, high, then nulls last.
 */
public class PriorityComparator implements Comparator<Priority> {

	@Override
	public int compare(
			Priority o1,
			Priority o2) {
		int rv;

		if (o1 == null && o2 == null) {
			rv = 0;
		}
		else if (o1 != null && o2 == null) {
			rv = -1;
		}
		else if (o1 == null && o2 != null) {
			rv = 1;
		}
		else {
			// The ordinal difference keeps the sign, e.g. high against low gives 2 - 0 = 2.
			rv = o1.ordinal() - o2.ordinal();
		}
		return rv;
	}

}
