package belvevan.table;

import belvevan.DataManager;
import belvevan.components.Cost;
import belvevan.components.Resource;

/**
 * Cost (e.g. debris): the non-zero resources with their names, in one line in the cell and one
 * resource per line in the tooltip; empty for null or an empty cost.
 */
public class CostTableCellRenderer extends AlternateLineTableCellRenderer implements CostRenderer {
	private static final long serialVersionUID = 4427165390281734409L;
	private final DataManager dataManager;

	public CostTableCellRenderer(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	protected void setValue(Object value) {
		// Any value that is not a Cost renders as an empty cost.
		Cost cost = value instanceof Cost ? (Cost) value : null;
		setText(renderCost(cost));
		// The same resources as the cell, with one per line instead of a comma list.
		setToolTipText(toHtml(render(cost, "\n")));
	}

	@Override
	public String renderCost(Cost cost) {
		return render(cost, ", ");
	}

	private String render(Cost cost, String separator) {
		StringBuilder sb = new StringBuilder();
		if (cost != null) {
			// Fixed order iron, metal, kryptonite, spice; both arrays must stay in the same order.
			long[] amounts = { cost.getIron(), cost.getMetal(), cost.getKryptonite(), cost.getSpice() };
			Resource[] resources = { Resource.iron, Resource.metal, Resource.kryptonite, Resource.spice };
			for (int i = 0; i < amounts.length; ++i) {
				// Zero amounts are skipped; negative amounts are still shown.
				if (amounts[i] != 0) {
					if (sb.length() > 0) {
						sb.append(separator);
					}
					sb.append(dataManager.getI18nText(resources[i].name())).append(' ')
							.append(DataManager.format(amounts[i]));
				}
			}
		}
		return sb.toString();
	}
}
