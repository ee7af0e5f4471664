package belvevan.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import belvevan.DataManager;
import belvevan.MainFrame;

/**
 * Text renderer with striped rows. The stripes are derived from the table's own background, so a
 * dark table stays dark. Base of the other renderers of this package.
 */
public class AlternateLineTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Rows are striped by row index, so the stripes follow the view order, not the data order.
	 */
	private static final long serialVersionUID = 2931846375120548703L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Cleared first, so a tooltip set by setValue for one cell never sticks to the next cell.
		setToolTipText(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A selected row keeps the selection background set by super; only unselected rows are
		// striped.
		if (!isSelected) {
			setBackground(getLineColor(table.getBackground(), row));
		}
		return this;
	}

	/**
	 * Even rows keep the background; odd rows are a little darker on a light background and a
	 * little lighter on a dark one.
	 */
	protected static Color getLineColor(Color background, int row) {
		Color rv = background;
		// Weighted brightness from 0 to 255; the weights sum to 1000. White gives 255, so the
		// delta is -14 and the odd row is 241,241,241. A grey of 43 gives +22, so the row is
		// 65,65,65.
		if (background != null && row % 2 != 0) {
			int brightness = (background.getRed() * 299 + background.getGreen() * 587
					+ background.getBlue() * 114) / 1000;
			int delta = brightness > 128 ? -14 : 22;
			rv = new Color(shift(background.getRed(), delta), shift(background.getGreen(), delta),
					shift(background.getBlue(), delta));
		}
		return rv;
	}

	private static int shift(int value, int delta) {
		// Clamped to 0..255, since the Color constructor throws for a channel outside that range.
		return Math.max(0, Math.min(255, value + delta));
	}

	/**
	 * Finds the data manager of the main window that shows the component. Combo-box popups are
	 * followed to their combo box, windows to their owner. Null when the component is not shown
	 * in the main window.
	 */
	static DataManager findDataManager(Component component) {
		Component c = component;
		// Ends at the main window or at null. A popup without an invoker or a window without an
		// owner ends the walk with null.
		while (c != null && !(c instanceof MainFrame)) {
			if (c instanceof JPopupMenu) {
				c = ((JPopupMenu) c).getInvoker();
			} else if (c instanceof Window) {
				c = ((Window) c).getOwner();
			} else {
				c = c.getParent();
			}
		}
		return c == null ? null : ((MainFrame) c).getDataManager();
	}

	/**
	 * The localized text of a key, or the key itself without a data manager.
	 */
	static String getText(DataManager dataManager, String key) {
		return dataManager == null ? key : dataManager.getI18nText(key);
	}

	/**
	 * Turns plain text with line breaks into a multi-line HTML tooltip; null for blank text.
	 */
	static String toHtml(String text) {
		String rv = null;
		// Trimmed first, so leading and trailing line breaks add no empty tooltip lines.
		if (text != null && text.trim().length() > 0) {
			StringBuilder sb = new StringBuilder("<html>");
			for (char ch : text.trim().toCharArray()) {
				switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '\n': sb.append("<br>"); break;
				// Dropped so that "\r\n" gives a single break. Example: "a<b\r\nc" becomes
				// "<html>a&lt;b<br>c</html>".
				case '\r': break;
				default: sb.append(ch);
				}
			}
			rv = sb.append("</html>").toString();
		}
		return rv;
	}
}
