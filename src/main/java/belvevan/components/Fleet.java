/*
 * Holds a Long per Ship type, with keys sorted in Ship declaration order.
 */
package belvevan.components;

import java.util.TreeMap;

public class Fleet extends TreeMap<Ship, Long> {
	private static final long	serialVersionUID	= 4739567760970699310L;

}
