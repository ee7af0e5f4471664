/*
 * Renders the black-hole level choices of a combo box. The default renderer sets the text and
 * clears the icon. Every level except all then gets the icon whose file name holds its level
 * number, cached at 16 pixels.
 */
package belvevan.table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import belvevan.components.BlackHoleLevel;
import belvevan.components.EnumWrapper;

/**
 * Combo-box items EnumWrapper&lt;BlackHoleLevel&gt;: the text plus the level's icon; no icon for
 * all.
 */
public class BlackHoleLevelListCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 8836029163513592740L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof EnumWrapper && ((EnumWrapper<?>) value).getBase() instanceof BlackHoleLevel) {
			BlackHoleLevel level = (BlackHoleLevel) ((EnumWrapper<?>) value).getBase();
			if (level != BlackHoleLevel.all) {
				// If getLevel returns 3, the path is /blackhole3.png.
				setIcon(IconTableCellRenderer.getIcon("/blackhole" + level.getLevel() + ".png", 16));
			}
		}
		return this;
	}
}
