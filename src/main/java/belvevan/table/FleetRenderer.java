/*
 * Declares multi-line and single-line text forms of a Fleet.
 */
package belvevan.table;

import belvevan.components.Fleet;

public interface FleetRenderer {
	String renderFleet(Fleet fleet);
	String renderFleetOneLine(Fleet fleet);
}
