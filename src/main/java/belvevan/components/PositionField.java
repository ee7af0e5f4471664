/*
 * Galaxy, system and optional planet spinners laid out left to right; callers narrow their bounds
 * with the setters and read or write them as a Position. Every change of bounds or value goes
 * through setValue, which clamps the value into the model's current range, so no spinner is left
 * holding a value outside it.
 */
package belvevan.components;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Galaxy and system input (and the planet, if asked for) within adjustable bounds. The minimum
 * system and planet is 1.
 */
public class PositionField extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts with the retro bounds until a caller sets others.
	 */
	private final SpinnerNumberModel galaxy = new SpinnerNumberModel(1, 1, Position.getUpperGalaxyBound(Flavor.retro, false), 1);
	private final SpinnerNumberModel system = new SpinnerNumberModel(1, 1, Position.getUpperSystemBound(Flavor.retro), 1);
	private final SpinnerNumberModel planet;

	public PositionField(boolean withPlanet) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		add(new JSpinner(galaxy));
		add(new JLabel(":"));
		add(new JSpinner(system));
		// The planet runs from 1 to 16. Without a planet spinner the model stays null, and
		// getPosition takes the planet from its argument.
		planet = withPlanet ? new SpinnerNumberModel(1, 1, 16, 1) : null;
		if (withPlanet) {
			add(new JLabel(":"));
			add(new JSpinner(planet));
		}
	}

	public void setMinGalaxies(int min) {
		// Raising the minimum above the maximum also raises the maximum, so the minimum never
		// exceeds it; for example, min 5 with max 3 gives 5..5.
		limit(galaxy, min, Math.max(min, (Integer) galaxy.getMaximum()));
	}

	public void setMaxGalaxies(int max) {
		limit(galaxy, Math.min(max, (Integer) galaxy.getMinimum()), max);
	}

	public void setMaxSystems(int max) {
		limit(system, 1, Math.max(1, max));
	}

	/**
	 * @param planet the planet used when the field shows none
	 */
	public Position getPosition(int planet) {
		int p = this.planet != null ? (Integer) this.planet.getValue() : planet;
		return new Position((Integer) galaxy.getValue(), (Integer) system.getValue(), p);
	}

	public void setPosition(Position position) {
		setValue(galaxy, position.getGalaxy());
		setValue(system, position.getSystem());
		if (planet != null) {
			setValue(planet, position.getPlanet());
		}
	}

	private static void limit(SpinnerNumberModel model, int min, int max) {
		model.setMinimum(min);
		model.setMaximum(max);
		// Changing the bounds leaves the current value as it is, so it is pulled back into the new
		// range here.
		setValue(model, (Integer) model.getValue());
	}

	private static void setValue(SpinnerNumberModel model, int value) {
		int min = (Integer) model.getMinimum();
		int max = (Integer) model.getMaximum();
		model.setValue(Math.max(min, Math.min(max, value)));
	}
}
