package belvevan.table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import belvevan.DataManager;
import belvevan.components.Cost;
import belvevan.persistence.Note;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;

/**
 * Planets of a search, read-only: position, name, asteroid or event icon, owner, alliance,
 * points, status, debris, note and last update.
 */
public class PlanetTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -6024375529468381163L;

	private static final String[] KEYS = { "GalaxyView.position", "Planet", "", "GalaxyView.owner",
			"GalaxyView.alliance", "GalaxyView.points", "GalaxyView.status", "GalaxyView.debris", "",
			"GalaxyView.lastUpdated" };
	private static final Class<?>[] CLASSES = { Integer.class, String.class, Icon.class,
			String.class, String.class, Long.class, String.class, Cost.class, String.class,
			String.class };

	private final DataManager dataManager;
	private final List<Planet> data = new ArrayList<Planet>();

	public PlanetTableModel(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public int getColumnCount() {
		return KEYS.length;
	}

	@Override
	public String getColumnName(int column) {
		return KEYS[column].isEmpty() ? "" : dataManager.getI18nText(KEYS[column]);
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
	 * Owner columns are empty (points null) for a planet without owner. The icon marks an event,
	 * else an asteroid.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		Planet planet = data.get(row);
		Player owner = planet.getOwner();
		Object rv = null;
		switch (column) {
		case 0: rv = planet.getPosition(); break;
		case 1: rv = planet.getName() == null ? "" : planet.getName(); break;
		case 2:
			if (planet.isEvent()) {
				rv = IconTableCellRenderer.getIcon("/planet_event.png", 16);
			} else if (planet.hasAsteroid()) {
				rv = IconTableCellRenderer.getIcon("/moon.png", 16);
			}
			break;
		case 3: rv = owner == null || owner.getName() == null ? "" : owner.getName(); break;
		case 4:
			rv = owner == null || owner.getAlliance() == null || owner.getAlliance().getName() == null
					? "" : owner.getAlliance().getName();
			break;
		case 5: rv = owner == null ? null : owner.getPoints(); break;
		case 6:
			rv = owner == null || owner.getStatus() == null ? ""
					: dataManager.getI18nText(owner.getStatus().name());
			break;
		case 7: rv = planet.getDebris(); break;
		case 8:
			Note note = planet.getNotes();
			rv = note == null ? "" : note.getText();
			break;
		case 9:
			rv = planet.getUpdateTime() > 0 ? DataManager.getDateFormat().format(new Date(planet.getUpdateTime())) : "";
			break;
		}
		return rv;
	}

	public void setData(Collection<Planet> planets) {
		data.clear();
		data.addAll(planets);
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

	public Planet getRow(int row) {
		return data.get(row);
	}

	public List<Planet> getExportRows() {
		return new ArrayList<Planet>(data);
	}

	public List<Planet> getExportRows(int[] rows) {
		List<Planet> rv = new ArrayList<Planet>();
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
	 * Deletes the planets and the owners and alliances left without planets, then commits; the
	 * rows leave the table only if every delete succeeded.
	 */
	private void remove(List<Planet> planets) throws SQLException {
		try {
			dataManager.removePlanetsCascade(planets);
			dataManager.commit();
		} catch (SQLException ex) {
			try {
				dataManager.rollback();
			} catch (SQLException e) {
				ex.addSuppressed(e);
			}
			throw ex;
		}
		data.removeAll(planets);
		fireTableDataChanged();
	}
}
