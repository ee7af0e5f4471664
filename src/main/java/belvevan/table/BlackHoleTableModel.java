/*
 * Table model for the black holes a search found. Two parallel arrays, KEYS and CLASSES, give the
 * header key and the column type for each index. getValueAt reads the matching field of the
 * BlackHole at that row.
 */
package belvevan.table;

import java.util.Map;

import belvevan.DataManager;
import belvevan.persistence.BlackHole;

/**
 * Black holes of a search, read-only: position, level, attacked, power, ships, spice, emblems and
 * stars.
 */
public class BlackHoleTableModel extends RecordTableModel<BlackHole> {
	private static final long serialVersionUID = 3187602245719930578L;

	/**
	 * KEYS and CLASSES must keep the same length and order as the cases in getValueAt, because the
	 * column count comes from KEYS alone.
	 */
	private static final String[] KEYS = { "GalaxyView.position", "Table.level", "Table.attacked",
			"BlackHole.power", "BlackHole.ships", "spice", "BlackHole.rewards.emblems",
			"BlackHole.rewards.stars" };
	private static final Class<?>[] CLASSES = { Integer.class, Integer.class, Boolean.class,
			Long.class, Map.class, Long.class, Long.class, Long.class };

	public BlackHoleTableModel(DataManager dataManager) {
		super(dataManager);
	}

	@Override
	public int getColumnCount() {
		return KEYS.length;
	}

	@Override
	public String getColumnName(int column) {
		return dataManager.getI18nText(KEYS[column]);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return CLASSES[column];
	}

	/**
	 * Column 4 is the black hole's own ship map, as the fleet comparator expects.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		BlackHole blackHole = data.get(row);
		Object rv = null;
		switch (column) {
		// The position is returned as its numeric id, matching the Integer column class, so the
		// column sorts numerically.
		case 0: rv = blackHole.getPosition(); break;
		case 1: rv = blackHole.getLevel(); break;
		case 2: rv = blackHole.isAttacked(); break;
		case 3: rv = blackHole.getPower(); break;
		case 4: rv = blackHole.getShips(); break;
		case 5: rv = blackHole.getSpice(); break;
		case 6: rv = blackHole.getEmblems(); break;
		case 7: rv = blackHole.getStars(); break;
		}
		return rv;
	}
}
