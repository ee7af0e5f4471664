package belvevan.table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import belvevan.DataManager;
import belvevan.persistence.BlackHole;

/**
 * Black holes of a search, read-only: position, level, attacked, power, ships, spice, emblems and
 * stars.
 */
public class BlackHoleTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 3187602245719930578L;

	private static final String[] KEYS = { "GalaxyView.position", "Table.level", "Table.attacked",
			"BlackHole.power", "BlackHole.ships", "spice", "BlackHole.rewards.emblems",
			"BlackHole.rewards.stars" };
	private static final Class<?>[] CLASSES = { Integer.class, Integer.class, Boolean.class,
			Long.class, Map.class, Long.class, Long.class, Long.class };

	private final DataManager dataManager;
	private final List<BlackHole> data = new ArrayList<BlackHole>();

	public BlackHoleTableModel(DataManager dataManager) {
		this.dataManager = dataManager;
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

	@Override
	public int getRowCount() {
		return data.size();
	}

	/**
	 * Column 4 is the black hole's own ship map, as the fleet comparator expects.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		BlackHole blackHole = data.get(row);
		Object rv = null;
		switch (column) {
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

	public void setData(Collection<BlackHole> blackHoles) {
		data.clear();
		data.addAll(blackHoles);
		fireTableDataChanged();
	}

	/**
	 * Drops the rows of the previous account and rebuilds the columns (headers in the current
	 * language).
	 */
	public void update() {
		data.clear();
		fireTableStructureChanged();
	}

	public BlackHole getRow(int row) {
		return data.get(row);
	}

	public List<BlackHole> getExportRows() {
		return new ArrayList<BlackHole>(data);
	}

	public List<BlackHole> getExportRows(int[] rows) {
		List<BlackHole> rv = new ArrayList<BlackHole>();
		for (int row : rows) {
			rv.add(data.get(row));
		}
		return rv;
	}

	public void removeAll() throws SQLException {
		remove(getExportRows());
	}

	public void removeRows(int[] rows) throws SQLException {
		remove(getExportRows(rows));
	}

	/**
	 * Deletes and commits; the rows leave the table only if every delete succeeded.
	 */
	private void remove(List<BlackHole> blackHoles) throws SQLException {
		try {
			dataManager.removeRecords(blackHoles);
			dataManager.commit();
		} catch (SQLException ex) {
			try {
				dataManager.rollback();
			} catch (SQLException e) {
				ex.addSuppressed(e);
			}
			throw ex;
		}
		data.removeAll(blackHoles);
		fireTableDataChanged();
	}
}
