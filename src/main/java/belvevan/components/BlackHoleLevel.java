package belvevan.components;

/**
 * Black hole level filter; all (no filter) must stay first.
 */
public enum BlackHoleLevel {
	/**
	 * Each level number equals the constant's ordinal, with 0 for all.
	 */
	all(0), level1(1), level2(2), level3(3), level4(4), level5(5), level6(6);

	private final int level;

	private BlackHoleLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
