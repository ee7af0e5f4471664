/*
 * Formats numeric cells as whole numbers with DataManager.format, right-aligned on the striped
 * background of the base renderer.
 */
package belvevan.table;

import javax.swing.SwingConstants;

import belvevan.DataManager;

/**
 * Right-aligned number with grouping separators; empty for null.
 */
public class PointsRenderer extends AlternateLineTableCellRenderer {
	private static final long serialVersionUID = -4172093387204611528L;

	public PointsRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		// Fractions are cut off by longValue, so 1234.9 shows as the grouped form of 1234.
		if (value instanceof Number) {
			setText(DataManager.format(((Number) value).longValue()));
		} else {
			setText(value == null ? "" : value.toString());
		}
	}
}
