/*
 * Draws a priority cell as a small coloured dot. The dots are built once in a static EnumMap and
 * shared with the combo-box renderer through getIcon. The tooltip text comes from the data manager
 * of the main window that shows the table.
 */
package belvevan.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import belvevan.components.Priority;

/**
 * Priority as a coloured dot (green low, amber normal, red high) with the localized name as
 * tooltip; null shows an empty cell.
 */
public class PriorityTableCellRenderer extends AlternateLineTableCellRenderer {
	private static final long serialVersionUID = 1906415386012547353L;
	/**
	 * Shared by all instances; a Priority with no entry here would get a null icon.
	 */
	private static final Map<Priority, Icon> icons = new EnumMap<Priority, Icon>(Priority.class);

	static {
		icons.put(Priority.low, new Dot(new Color(0x4CAF50)));
		icons.put(Priority.normal, new Dot(new Color(0xF0B020)));
		icons.put(Priority.high, new Dot(new Color(0xE3322D)));
	}

	public PriorityTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Clears the text the base renderer set from value.toString, so only the dot shows.
		setText("");
		setIcon(getIcon(value));
		// The base renderer has already cleared the tooltip, so a value that is not a priority
		// ends up with no tooltip.
		if (value instanceof Priority) {
			setToolTipText(getText(findDataManager(table), ((Priority) value).name()));
		}
		return this;
	}

	/**
	 * The mark of a priority, null for anything else.
	 */
	static Icon getIcon(Object priority) {
		return priority instanceof Priority ? icons.get(priority) : null;
	}

	/**
	 * Fixed 10-by-10 icon painted with Java 2D calls, with no image behind it.
	 */
	private static final class Dot implements Icon {
		private static final int SIZE = 10;
		private final Color color;

		private Dot(Color color) {
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Painting on a copy keeps the antialiasing hint and the colour from leaking into the
			// table's own painting; the copy is disposed at the end.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			// SIZE - 1 keeps the outline inside the 10-pixel box, because drawOval covers one
			// pixel more than the width it is given.
			g2.fillOval(x, y, SIZE - 1, SIZE - 1);
			// A darker rim of the same colour gives the dot a visible edge on both light and dark
			// stripes.
			g2.setColor(color.darker());
			g2.drawOval(x, y, SIZE - 1, SIZE - 1);
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return SIZE;
		}

		@Override
		public int getIconHeight() {
			return SIZE;
		}
	}
}
