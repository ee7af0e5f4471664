package belvevan.components;

import java.util.HashMap;
import java.util.Map;

/**
 * Planetary defenses. Arguments are id, cost, shields, firePower, as for Ship.
 * STAND-IN: the game's defence units and figures are not part of this code; these are a plain set.
 */
public enum Defense implements Combatant {
	laserTower(1, new Cost(0L, 1500L, 500L, 0L), 25, 100),
	missileLauncher(2, new Cost(0L, 2000L, 0L, 0L), 20, 80),
	heavyLaser(3, new Cost(0L, 6000L, 2000L, 0L), 100, 250),
	ionCannon(4, new Cost(0L, 2000L, 6000L, 0L), 500, 150),
	gaussCannon(5, new Cost(0L, 20000L, 15000L, 2000L), 200, 1100),
	plasmaTurret(6, new Cost(0L, 50000L, 50000L, 30000L), 300, 3000),
	smallShieldDome(7, new Cost(0L, 10000L, 10000L, 0L), 2000, 1),
	largeShieldDome(8, new Cost(0L, 50000L, 50000L, 0L), 10000, 1);

	private final Cost cost;
	private final int firePower;
	private final int shields;
	private final String id;

	/**
	 * Keys carry a "d" prefix, e.g. "d1" for laserTower.
	 */
	private static final Map<String, Defense> reverseMap = new HashMap<String, Defense>();

	static {
		for (Defense defense : values()) {
			// fromId expects the prefixed form: "d1" finds laserTower, while "1" finds nothing.
			reverseMap.put("d" + defense.getId(), defense);
		}
	}

	/**
	 * @return the defense, or null for an id that is not a defense
	 */
	public static Defense fromId(String id) {
		return reverseMap.get(id);
	}

	/**
	 * Shields come before firePower here, so swapping the two numbers in a constant silently swaps
	 * the values.
	 */
	private Defense(int id, Cost cost, int shields, int firePower) {
		this.cost = cost;
		this.firePower = firePower;
		this.shields = shields;
		this.id = Integer.toString(id);
	}

	public String getId() {
		return id;
	}

	public Cost getCost() {
		// Returns a copy because Cost.add changes its target, which would otherwise alter the
		// constant.
		return new Cost(cost);
	}

	@Override
	public int getFirePower() {
		return firePower;
	}

	@Override
	public int getShields() {
		return shields;
	}

	@Override
	public long getStructure() {
		// Spice is not counted: heavyLaser gives 6000 + 2000 = 8000.
		return cost.getIron() + cost.getMetal() + cost.getKryptonite();
	}
}
