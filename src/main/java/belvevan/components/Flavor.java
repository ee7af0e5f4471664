package belvevan.components;

/**
 * Game variant of an account. The names are stored, so they must stay stable.
 * STAND-IN: the galaxy and system counts and the outpost galaxies are chosen to fit the galaxy maps,
 * not taken from the game.
 */
public enum Flavor {
	/**
	 * Arguments are galaxies, outpost galaxy, systems and missing planets. In both constants the
	 * outpost galaxy is one past the last regular galaxy: 14 then 15, 13 then 14.
	 */
	retro(14, 15, 400, false), nexus(13, 14, 400, true);

	private final int galaxies;
	private final int outpostGalaxy;
	private final int systems;
	private final boolean missingPlanets;

	private Flavor(int galaxies, int outpostGalaxy, int systems, boolean missingPlanets) {
		this.galaxies = galaxies;
		this.outpostGalaxy = outpostGalaxy;
		this.systems = systems;
		this.missingPlanets = missingPlanets;
	}

	/**
	 * @return the number of regular galaxies (1..n)
	 */
	public int getGalaxies() {
		return galaxies;
	}

	public int getOutpostGalaxy() {
		return outpostGalaxy;
	}

	public int getSystems() {
		return systems;
	}

	/**
	 * @return true when a system shows only its visible planets instead of all 16 slots
	 */
	public boolean hasMissingPlanets() {
		return missingPlanets;
	}
}
