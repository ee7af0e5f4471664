package belvevan.reports;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Random;

import javax.swing.JPanel;

/**
 * Black background with a field of small light dots. The dots of each tile come from a seed built
 * from the tile's coordinates, so they stay in place when the panel scrolls or grows.
 */
public class StarPanel extends JPanel {
	private static final long serialVersionUID = 2864930917536487112L;
	private static final int tile = 64;
	private static final int starsPerTile = 4;

	public StarPanel() {
		super();
		setOpaque(true);
		setBackground(Color.black);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Rectangle clip = g.getClipBounds();
		if (clip == null) {
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		}
		// Covers every 64 px tile the clip touches, including the one at its right and bottom
		// edge. Example: clip x 100, width 50 gives tiles 1 and 2.
		for (int tx = clip.x / tile; tx <= (clip.x + clip.width) / tile; tx++) {
			for (int ty = clip.y / tile; ty <= (clip.y + clip.height) / tile; ty++) {
				// The seed depends only on the tile coordinates, so each tile draws the same dots
				// on every repaint.
				Random random = new Random(tx * 73856093L ^ ty * 19349663L);
				for (int i = 0; i < starsPerTile; i++) {
					int x = tx * tile + random.nextInt(tile);
					int y = ty * tile + random.nextInt(tile);
					// Brightness 110 to 255; blue is 20 higher, capped at 255, for a slight blue
					// tint.
					int light = 110 + random.nextInt(146);
					// One dot in eight is 2 px square, the rest 1 px.
					int size = random.nextInt(8) == 0 ? 2 : 1;
					g.setColor(new Color(light, light, Math.min(255, light + 20)));
					g.fillRect(x, y, size, size);
				}
			}
		}
	}
}
