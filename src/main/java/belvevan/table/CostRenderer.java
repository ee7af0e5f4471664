/*
 * Declares how a Cost is turned into display text.
 */
package belvevan.table;

import belvevan.components.Cost;

public interface CostRenderer {
	String renderCost(Cost cost);
}
