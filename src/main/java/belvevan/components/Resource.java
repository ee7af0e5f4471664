package belvevan.components;

public enum Resource {
	/**
	 * energy must stay last, since next relies on it being the final constant.
	 */
	iron(12), metal(5), kryptonite(6), spice(2), energy(0);

	private int	weight;

	private Resource(int weight) {
		this.weight = weight;
	}

	public int getWeight() {
		return weight;
	}

	public Resource next() {
		Resource rv = null;

		// the last element has no successor, so null is handed back
		if (this != energy) {
			rv = values()[ordinal() + 1];
		}
		return rv;
	}
}
