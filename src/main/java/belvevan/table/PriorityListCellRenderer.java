/*
 * Renders priority choices in a combo box with the same dot icons as the priority table cells; any
 * other item, such as the none entry, keeps the default text.
 */
package belvevan.table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import belvevan.components.Priority;

/**
 * Combo-box items: "---" as is, a priority with its coloured dot and localized name.
 */
public class PriorityListCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = -3016338790213395264L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof Priority) {
			setIcon(PriorityTableCellRenderer.getIcon(value));
			// The data manager is found from the list, whose popup leads back to the main window;
			// without one, the bare enum name is shown.
			setText(AlternateLineTableCellRenderer.getText(
					AlternateLineTableCellRenderer.findDataManager(list), ((Priority) value).name()));
		}
		return this;
	}
}
