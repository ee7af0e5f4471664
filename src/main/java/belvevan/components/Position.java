package belvevan.components;

/**
 * Coordinates of a slot in the universe. The id packs them as galaxy*100000 + system*100 + planet;
 * planet 0 is the sun or black hole of the system.
 */
public class Position implements Comparable<Position> {
	private final int galaxy;
	private final int system;
	private final int planet;

	public Position(int galaxy, int system, int planet) {
		this.galaxy = galaxy;
		this.system = system;
		this.planet = planet;
	}

	public static int createId(int galaxy, int system, int planet) {
		// Example: 3:120:7 gives 300000 + 12000 + 7 = 312007. Planet must stay below 100 and
		// system below 1000, or different coordinates share an id.
		return galaxy * 100000 + system * 100 + planet;
	}

	/**
	 * Parses coordinates such as "3:120:7" or "[3:120:7]" (brackets and spaces are ignored), or a
	 * plain id such as "300501".
	 * 
	 * @throws IllegalArgumentException for anything else
	 */
	public static int createId(String coords) {
		// Null yields no parts and ends in the exception below; an empty string yields one empty
		// part, which fails to parse.
		String[] parts = coords == null ? new String[0] : coords.replaceAll("[\\[\\]\\s]", "").split(":");
		if (parts.length == 1) {
			return Integer.parseInt(parts[0]);
		}
		if (parts.length != 3) {
			throw new IllegalArgumentException("Invalid coordinates: " + coords);
		}
		return createId(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	public static Position createFromId(int id) {
		// Inverse of createId: 312007 gives 312007 / 100000 = 3, 312007 / 100 % 1000 = 120 and
		// 312007 % 100 = 7.
		return new Position(id / 100000, id / 100 % 1000, id % 100);
	}

	public int getId() {
		return createId(galaxy, system, planet);
	}

	public int getGalaxy() {
		return galaxy;
	}

	public int getSystem() {
		return system;
	}

	public int getPlanet() {
		return planet;
	}

	/**
	 * The first galaxy an account may visit: the outpost galaxy for outpost accounts, else 1.
	 */
	public static int getLowerGalaxyBound(Flavor flavor, boolean outpost) {
		return outpost ? flavor.getOutpostGalaxy() : 1;
	}

	public static int getUpperGalaxyBound(Flavor flavor, boolean outpost) {
		return outpost ? flavor.getOutpostGalaxy() : flavor.getGalaxies();
	}

	public static int getUpperSystemBound(Flavor flavor) {
		return flavor.getSystems();
	}

	@Override
	public int compareTo(Position other) {
		// Id order is galaxy, then system, then planet, as long as the parts are in range.
		return Integer.compare(getId(), other.getId());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Position)) {
			return false;
		}
		Position other = (Position) obj;
		return galaxy == other.galaxy && system == other.system && planet == other.planet;
	}

	@Override
	public int hashCode() {
		// Equal coordinates give equal ids, so this agrees with equals.
		return getId();
	}

	@Override
	public String toString() {
		return "[" + galaxy + ":" + system + ":" + planet + "]";
	}
}
