/*
 * Renders the attack-status choices of a combo box. The default list renderer supplies the text
 * and colours, then the attacked and not-attacked statuses get an icon from the shared icon cache,
 * scaled to 16 pixels.
 */
package belvevan.table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import belvevan.components.AttackStatus;
import belvevan.components.EnumWrapper;

/**
 * Combo-box items EnumWrapper&lt;AttackStatus&gt;: the text plus swords for attacked and peace for
 * not attacked; no icon for all.
 */
public class AttackStatusListCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = -6284419073566230378L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// Called first so the default renderer sets the text, the colours and a null icon; the
		// switch below only replaces the icon.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof EnumWrapper && ((EnumWrapper<?>) value).getBase() instanceof AttackStatus) {
			switch ((AttackStatus) ((EnumWrapper<?>) value).getBase()) {
			case attacked:
				setIcon(IconTableCellRenderer.getIcon("/swords.png", 16));
				break;
			case notattacked:
				setIcon(IconTableCellRenderer.getIcon("/peace.png", 16));
				break;
			// Any other status keeps the null icon set by the default renderer.
			default:
				break;
			}
		}
		return this;
	}
}
