/*
 * Lists the buildings, each with a numeric id and a four-part Cost. A static map built once at
 * class load turns prefixed ids back into constants. Two helpers return fixed subsets for planets
 * and asteroids.
 */
package belvevan.components;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import belvevan.DataManager;

public enum Building {
	ironMine(1, new Cost(78L, 0L, 25L, 0L)),
	furnace(2, new Cost(75L, 0L, 25L, 0L)),
	kryptoniteMine(3, new Cost(90L, 0L, 55L, 0L)),
	spiceMine(4, new Cost(0L, 220L, 80L, 0L)),
	fusionPlant(5, new Cost(80L, 0L, 35L, 0L)),
	thermosolarPlant(6, new Cost(0L, 120L, 25L, 80L)),
	developmentCenter(7, new Cost(0L, 600L, 300L, 200L)),
	researchLab(8, new Cost(0L, 800L, 0L, 300L)),
	weaponsFactory(9, new Cost(300L, 200L, 0L, 350L)),
	fleetBase(10, new Cost(0L, 2000L, 500L, 800L)),
	ironStorage(11, new Cost(2000L, 800L, 0L, 0L)),
	metalStorage(12, new Cost(2000L, 800L, 0L, 0L)),
	kryptoniteStorage(13, new Cost(2000L, 800L, 0L, 0L)),
	spiceStorage(14, new Cost(2000L, 800L, 0L, 0L)),
	particleCannon(15, new Cost(50000L, 30000L, 40000L, 6000L)),
	particleShield(16, new Cost(15000L, 10000L, 12000L, 5000L)),
	msa(17, new Cost(0L, 500000L, 1000000L, 250000L)),
	teleporter(18, new Cost(100000L, 140000L, 150000L, 50000L)),
	scanner(19, new Cost(10000L, 40000L, 20000L, 8000L));

	private final Cost		cost;
	private final String	id;

	/**
	 * Keys are "b" plus the id, so "b7" maps to developmentCenter.
	 */
	private static final Map<String, Building>	reverseMap	= new HashMap<String, Building>();

	// fill our reverse map
	static {
		for (Building building : values()) {
			reverseMap.put("b" + building.getId(), building);
		}
	}

	/**
	 * Expects the prefixed form; an unknown key or a bare "7" gives null.
	 */
	public static Building fromId(String id) {
		return reverseMap.get(id);
	}

	private Building(int id, Cost cost) {
		this.id = Integer.toString(id);
		this.cost = cost;
	}

	public String getId() {
		return id;
	}

	public Cost getCost() {
		return cost;
	}

	/**
	 * The range follows declaration order, so it holds the 18 constants from ironMine to
	 * teleporter and leaves out scanner.
	 */
	public static Building[] planetBuildings() {
		return EnumSet.range(Building.ironMine, Building.teleporter).toArray(new Building[0]);
	}

	/**
	 * Each call builds a new array of these five, in declaration order.
	 */
	public static Building[] astroBuildings() {
		return EnumSet.of(Building.developmentCenter, Building.weaponsFactory, Building.fleetBase, Building.msa, Building.scanner).toArray(
				new Building[0]);
	}

	/**
	 * The path is built from the id, e.g. "/building_7.gif" for developmentCenter.
	 */
	public Icon getIcon() {
		return DataManager.getIcon("/building_" + getId() + ".gif");
	}
}
