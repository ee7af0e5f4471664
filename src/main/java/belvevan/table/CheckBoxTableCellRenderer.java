/*
 * Boolean cell renderer that passes the chosen icon to ImageTableCellRenderer for drawing. It
 * keeps scaled copies of both icons and rescales them only when the table's row height changes.
 */
package belvevan.table;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Boolean as one of two icons (true, false); null shows an empty cell. The icons are scaled down
 * to the row height.
 */
public class CheckBoxTableCellRenderer extends ImageTableCellRenderer {
	private final Icon trueIcon;
	private final Icon falseIcon;
	private Icon scaledTrue;
	private Icon scaledFalse;
	/**
	 * -1 never equals a real row height, so the first call always builds the scaled icons.
	 */
	private int height = -1;

	public CheckBoxTableCellRenderer(Icon trueIcon, Icon falseIcon) {
		this.trueIcon = trueIcon;
		this.falseIcon = falseIcon;
		canvas.setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
			boolean focused, int row, int column) {
		// With a row height of 20, a 32-pixel-high image icon is scaled down to 20 pixels, and
		// later cells reuse it until the height changes.
		if (table.getRowHeight() != height) {
			height = table.getRowHeight();
			scaledTrue = IconTableCellRenderer.fit(trueIcon, height);
			scaledFalse = IconTableCellRenderer.fit(falseIcon, height);
		}
		Icon icon = null;
		if (value instanceof Boolean) {
			icon = ((Boolean) value) ? scaledTrue : scaledFalse;
		}
		return super.getTableCellRendererComponent(table, icon, selected, focused, row, column);
	}
}
