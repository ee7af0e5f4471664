/*
 * Lists the ship types, each with a numeric id, a four-part Cost, shields and fire power, and
 * serves them as Combatants. A static map filled at class load turns prefixed ids back into
 * constants, with none as the fallback. The ids skip 12.
 */
package belvevan.components;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Ship implements Combatant {
	none(0, new Cost(0L, 0L, 0L, 0L), 0, 0),
	smallTransport(1, new Cost(0L, 3000L, 3000L, 0L), 10, 2),
	largeTransport(2, new Cost(0L, 8000L, 6000L, 0L), 25, 5),
	transmitter(3, new Cost(0L, 25000L, 25000L, 0L), 70, 130),
	smallFighter(4, new Cost(0L, 4000L, 2000L, 100L), 10, 50),
	manOWar(5, new Cost(0L, 8000L, 4000L, 300L), 30, 90),
	starCruiser(6, new Cost(0L, 25000L, 10000L, 1500L), 100, 250),
	phoenix(7, new Cost(0L, 30000L, 20000L, 5000L), 180, 320),
	colonyShip(8, new Cost(10000L, 20000L, 15000L, 8000L), 80, 10),
	solarCell(9, new Cost(0L, 2000L, 200L, 400L), 5, 0),
	probe(10, new Cost(0L, 0L, 3000L, 200L), 6, 0),
	recycler(11, new Cost(2000L, 10000L, 5000L, 0L), 30, 8),
	battleship(13, new Cost(0L, 35000L, 25000L, 0L), 300, 300),
	stealthBomber(14, new Cost(0L, 40000L, 60000L, 10000L), 100, 300),
	destroyer(15, new Cost(0L, 60000L, 50000L, 2000L), 400, 700),
	imperialStarbase(16, new Cost(0L, 3000000L, 2000000L, 500000L), 15000, 35000);

	private Cost					cost;
	private int						firePower;
	private int						shields;
	private final String			id;

	/**
	 * Keys are "s" plus the id, so "s13" maps to battleship.
	 */
	private static final Map<String, Ship>	reverseMap = new HashMap<String, Ship>();

	// fill our reverse map
	static {
		for (Ship ship : values()) {
			reverseMap.put("s" + ship.getId(), ship);
		}
	}

	/**
	 * Unlike Building.fromId, this never returns null: an unknown key gives none.
	 */
	public static Ship fromId(String id) {
		Ship ship = reverseMap.get(id);
		if (ship == null) {
			ship = none;
		}
		return ship;
	}

	/**
	 * Shields come before fire power here, so transmitter(3, ..., 70, 130) has shields 70 and fire
	 * power 130.
	 */
	private Ship(int id, Cost cost, int shields, int firePower) {
		this.cost = cost;
		this.firePower = firePower;
		this.shields = shields;
		this.id = Integer.toString(id);
	}

	public String getId() {
		return id;
	}

	public Cost getCost() {
		// Hands out a new Cost built from the stored one rather than the stored instance.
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
		// Structure is the sum of the first three cost parts; the fourth part, spice, is excluded,
		// e.g. smallFighter gives 0 + 4000 + 2000 = 6000.
		return cost.getIron() + cost.getMetal() + cost.getKryptonite();
	}

	/**
	 * The range leaves out none and covers the 15 types from smallTransport to imperialStarbase in
	 * declaration order.
	 */
	public static Ship[] ships() {
		return EnumSet.range(Ship.smallTransport, Ship.imperialStarbase).toArray(new Ship[0]);
	}


}
