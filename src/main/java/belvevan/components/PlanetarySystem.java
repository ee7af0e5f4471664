package belvevan.components;

import java.util.List;

import belvevan.persistence.Planet;

/**
 * The stored planets of one system; position is the id of slot 0 of the system.
 */
public class PlanetarySystem {
	private final int position;
	private final List<Planet> planets;

	public PlanetarySystem(int position, List<Planet> planets) {
		this.position = position;
		// The list is kept as given, not copied.
		this.planets = planets;
	}

	public int getPosition() {
		return position;
	}

	public List<Planet> getPlanets() {
		return planets;
	}

	/**
	 * @return the newest update time of the planets, 0 for none
	 */
	public long getHighTime() {
		// Starting at 0 makes an empty list give 0.
		long rv = 0;
		for (Planet planet : planets) {
			rv = Math.max(rv, planet.getUpdateTime());
		}
		return rv;
	}
}
