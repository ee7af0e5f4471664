package belvevan.components;

public class PlanetData {
	private final int x, y, temperature;

	public PlanetData(int x, int y, int temperature) {
		this.x = x;
		this.y = y;
		this.temperature = temperature;
	}

	/**
	 * Entries that are missing become zero, and extras beyond three are ignored, e.g. new
	 * PlanetData(5) gives x=5, y=0, temperature=0. A call with exactly three ints goes to the
	 * other constructor.
	 */
	public PlanetData(int... data) {
		this(data.length > 0 ? data[0] : 0, data.length > 1 ? data[1] : 0, data.length > 2 ? data[2] : 0);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getTemperature() {
		return temperature;
	}

}
