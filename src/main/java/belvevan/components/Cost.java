package belvevan.components;

/**
 * Amounts of the four resources iron, metal, kryptonite and spice. toString() is the storage form
 * "iron;metal;kryptonite;spice" read back by fromString().
 */
public class Cost implements Comparable<Cost> {
	private long iron;
	private long metal;
	private long kryptonite;
	private long spice;

	public Cost(long iron, long metal, long kryptonite, long spice) {
		this.iron = iron;
		this.metal = metal;
		this.kryptonite = kryptonite;
		this.spice = spice;
	}

	public Cost(Cost other) {
		this(other.iron, other.metal, other.kryptonite, other.spice);
	}

	public long getIron() {
		return iron;
	}

	public long getMetal() {
		return metal;
	}

	public long getKryptonite() {
		return kryptonite;
	}

	public long getSpice() {
		return spice;
	}

	public boolean isEmpty() {
		return iron == 0 && metal == 0 && kryptonite == 0 && spice == 0;
	}

	/**
	 * @return a new Cost with every part multiplied by n
	 */
	public Cost multiply(long n) {
		// Products beyond the long range wrap around, as Java long arithmetic does.
		return new Cost(iron * n, metal * n, kryptonite * n, spice * n);
	}

	/**
	 * Adds the other cost to this one in place.
	 * 
	 * @return this
	 */
	public Cost add(Cost other) {
		iron += other.iron;
		metal += other.metal;
		kryptonite += other.kryptonite;
		spice += other.spice;
		return this;
	}

	private long sum() {
		return iron + metal + kryptonite + spice;
	}

	@Override
	public int compareTo(Cost other) {
		// Compares by total only, so 100;0;0;0 and 0;0;0;100 compare as equal.
		return Long.compare(sum(), other.sum());
	}

	@Override
	public String toString() {
		return iron + ";" + metal + ";" + kryptonite + ";" + spice;
	}

	/**
	 * Reads the form written by toString().
	 * 
	 * @return null for null, blank or unreadable text
	 */
	public static Cost fromString(String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		// Example: " 1; 2 ;3;4 " gives 1, 2, 3, 4. split drops trailing empty parts, so "1;2;3;"
		// has three parts and yields null.
		String[] parts = text.trim().split(";");
		if (parts.length != 4) {
			return null;
		}
		try {
			// Signs are accepted, so negative amounts read back as they were written.
			return new Cost(Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim()), Long.parseLong(parts[2].trim()),
					Long.parseLong(parts[3].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
