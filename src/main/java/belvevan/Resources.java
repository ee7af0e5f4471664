package belvevan;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Cached images from the class path. Never returns null: a missing or unreadable image is
 * reported once and replaced by a small placeholder.
 */
public final class Resources {
	private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

	private Resources() {
	}

	/**
	 * @param path absolute class-path name such as "/symbol.png"
	 */
	public static synchronized ImageIcon getIcon(String path) {
		// A null path is cached like any other, since HashMap takes a null key.
		ImageIcon icon = cache.get(path);
		if (icon == null) {
			URL url = path != null ? Resources.class.getResource(path) : null;
			if (url != null) {
				icon = new ImageIcon(url, path);
			}
			// Covers both a resource that is missing and one whose image failed to load.
			if (icon == null || icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
				System.err.println("Image not found: " + path);
				icon = placeholder(path);
			}
			// The placeholder is cached too, so each bad path is reported only once.
			cache.put(path, icon);
		}
		return icon;
	}

	private static ImageIcon placeholder(String path) {
		// 16 by 16 light grey square with a dark border and a cross.
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.lightGray);
		g.fillRect(0, 0, 16, 16);
		g.setColor(Color.darkGray);
		g.drawRect(0, 0, 15, 15);
		g.drawLine(0, 0, 15, 15);
		g.drawLine(0, 15, 15, 0);
		g.dispose();
		return new ImageIcon(image, path);
	}
}
