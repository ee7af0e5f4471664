package belvevan.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Black hole level: the galaxy view's icon of that level, scaled to the row, followed by the
 * level number.
 */
public class BlackHoleTableCellRenderer extends ImageTableCellRenderer {

	public BlackHoleTableCellRenderer() {
		canvas.setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
			boolean focused, int row, int column) {
		Object icon = null;
		String text = "";
		// Anything that is not a number shows no icon and empty text.
		if (value instanceof Number) {
			int level = ((Number) value).intValue();
			// Cached per level and row height, so changing the row height scales the icon anew.
			icon = IconTableCellRenderer.getIcon("/blackhole" + level + ".png", table.getRowHeight());
			text = Integer.toString(level);
		}
		Component rv = super.getTableCellRendererComponent(table, icon, selected, focused, row, column);
		// Set after super, which receives only the icon as the value.
		canvas.setText(text);
		canvas.setForeground(renderer.getForeground());
		canvas.setFont(table.getFont());
		return rv;
	}
}
