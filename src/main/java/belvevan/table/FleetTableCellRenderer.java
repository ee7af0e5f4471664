package belvevan.table;

import java.awt.Component;
import java.util.Map;

import javax.swing.JTable;

import belvevan.DataManager;
import belvevan.components.Fleet;
import belvevan.components.Ship;

/**
 * Ships of a fleet (Map&lt;Ship,Long&gt;): one line in the cell, one ship per line in the tooltip.
 * Ship names are localized through the main window's data manager.
 */
public class FleetTableCellRenderer extends AlternateLineTableCellRenderer implements FleetRenderer {
	private static final long serialVersionUID = -1288418960418052147L;
	private DataManager dataManager;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Looked up on every call because the renderer gets no data manager when it is built. When
		// the table is not in the main window, the result is null and ship keys are shown
		// untranslated.
		dataManager = findDataManager(table);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Copies only Ship keys with numeric counts, so an empty or foreign map gives an empty
		// fleet.
		Fleet fleet = toFleet(value);
		setText(renderFleetOneLine(fleet));
		setToolTipText(toHtml(renderFleet(fleet)));
		return this;
	}

	@Override
	public String renderFleet(Fleet fleet) {
		return render(fleet, ": ", "\n", false);
	}

	@Override
	public String renderFleetOneLine(Fleet fleet) {
		return render(fleet, " ", ", ", true);
	}

	/**
	 * Lists the ships with a count above zero, in ship order, as "name: count" or "count name".
	 */
	private String render(Fleet fleet, String inner, String separator, boolean countFirst) {
		StringBuilder sb = new StringBuilder();
		if (fleet != null) {
			for (Map.Entry<Ship, Long> entry : fleet.entrySet()) {
				// Null, zero and negative counts are skipped, so an all-zero fleet shows an empty
				// cell.
				if (entry.getValue() != null && entry.getValue() > 0) {
					if (sb.length() > 0) {
						sb.append(separator);
					}
					String name = getText(dataManager, entry.getKey().name());
					String count = DataManager.format(entry.getValue());
					// "name: count" for the tooltip, "count name" for the cell.
					sb.append(countFirst ? count : name).append(inner).append(countFirst ? name : count);
				}
			}
		}
		return sb.toString();
	}

	private static Fleet toFleet(Object value) {
		Fleet rv = new Fleet();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getKey() instanceof Ship && entry.getValue() instanceof Number) {
					rv.put((Ship) entry.getKey(), ((Number) entry.getValue()).longValue());
				}
			}
		}
		return rv;
	}
}
