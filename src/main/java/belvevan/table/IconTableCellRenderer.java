package belvevan.table;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import belvevan.Resources;

/**
 * Centred icon on the striped background; null shows an empty cell. Also keeps the images of the
 * tables scaled down to row size.
 */
public class IconTableCellRenderer extends ImageTableCellRenderer {
	private static final Map<String, Icon> scaledIcons = new HashMap<String, Icon>();

	public IconTableCellRenderer() {
		canvas.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * The image at the resource path, scaled down (never up) to the given height. Cached per path
	 * and height.
	 */
	public static synchronized Icon getIcon(String path, int height) {
		String key = path + '@' + height;
		Icon rv = scaledIcons.get(key);
		if (rv == null) {
			// The cache gains one entry for each path and height and is never cleared.
			rv = fit(Resources.getIcon(path), height);
			scaledIcons.put(key, rv);
		}
		return rv;
	}

	/**
	 * An image icon higher than the given height is scaled down keeping its proportions; any
	 * other icon is returned as is.
	 */
	public static Icon fit(Icon icon, int height) {
		Icon rv = icon;
		// Icons that are not ImageIcons are left as they are. A height of zero or less, or an icon
		// with no width, is also left unscaled.
		if (icon instanceof ImageIcon && height > 0 && icon.getIconHeight() > height
				&& icon.getIconWidth() > 0) {
			// Integer arithmetic; a 32x24 icon fitted to 16 gets a width of 32*16/24 = 21. Very
			// narrow icons still get a width of at least 1.
			int width = Math.max(1, icon.getIconWidth() * height / icon.getIconHeight());
			rv = new ImageIcon(((ImageIcon) icon).getImage().getScaledInstance(width, height,
					Image.SCALE_SMOOTH));
		}
		return rv;
	}
}
