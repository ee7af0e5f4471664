/*
 * Gives each status a display color. Some share one: noob and vacation, bnd and nap, and own,
 * alliance and friendly. A color alone therefore cannot tell these apart.
 */
package belvevan.components;

import java.awt.Color;

public enum Status {
	none(new Color(0x66CC49)), own(new Color(0x55BB39)), noob(new Color(0x347187)), vacation(new Color(0x347187)), inactive(
			new Color(0xC9D324)), enemy(new Color(0xE3322D)), strong(new Color(0xAA2D15)), operator(new Color(0xF600E2)), locked(new Color(
			0xE57F66)),

	// alliance relations
	alliance(new Color(0x55BB39)), wing(new Color(0x72DAE1)), bnd(new Color(0x3CDCDC)), nap(new Color(0x3CDCDC)), friendly(new Color(0x55BB39)),

	// spectral color
	spectral(new Color(0xE8E8FF));

	private Color	color;

	private Status(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
