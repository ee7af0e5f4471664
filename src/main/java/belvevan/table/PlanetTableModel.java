/*
 * Table model for the planets a search found. KEYS and CLASSES are parallel arrays that give each
 * column's header key and type. getValueAt builds each cell from the Planet at that row, its owner
 * Player and that player's alliance.
 */
package belvevan.table;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

import belvevan.DataManager;
import belvevan.components.Cost;
import belvevan.persistence.Note;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;

/**
 * Planets of a search, read-only: position, name, asteroid or event icon, owner, alliance,
 * points, status, debris, note and last update.
 */
public class PlanetTableModel extends RecordTableModel<Planet> {
	private static final long serialVersionUID = -6024375529468381163L;

	/**
	 * The empty keys mark the icon column (index 2) and the note column (index 8), which get no
	 * header text.
	 */
	private static final String[] KEYS = { "GalaxyView.position", "Planet", "", "GalaxyView.owner",
			"GalaxyView.alliance", "GalaxyView.points", "GalaxyView.status", "GalaxyView.debris", "",
			"GalaxyView.lastUpdated" };
	private static final Class<?>[] CLASSES = { Integer.class, String.class, Icon.class,
			String.class, String.class, Long.class, String.class, Cost.class, String.class,
			String.class };

	public PlanetTableModel(DataManager dataManager) {
		super(dataManager);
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
		// The event check comes first, so a planet that is both an event and has an asteroid shows
		// only the event icon; with neither, the value stays null.
		case 2:
			if (planet.isEvent()) {
				rv = IconTableCellRenderer.getIcon("/planet_event.png", 16);
			} else if (planet.hasAsteroid()) {
				rv = IconTableCellRenderer.getIcon("/moon.png", 16);
			}
			break;
		case 3: rv = owner == null || owner.getName() == null ? "" : owner.getName(); break;
		case 4:
			// Each link in the chain (owner, alliance, alliance name) is checked, so a player
			// without an alliance gives an empty string.
			rv = owner == null || owner.getAlliance() == null || owner.getAlliance().getName() == null
					? "" : owner.getAlliance().getName();
			break;
		case 5: rv = owner == null ? null : owner.getPoints(); break;
		case 6:
			rv = owner == null || owner.getStatus() == null ? ""
					: dataManager.getI18nText(owner.getStatus().name());
			break;
		// Returned as the Cost object, matching the Cost column class, so a Cost renderer can
		// format it.
		case 7: rv = planet.getDebris(); break;
		case 8:
			Note note = planet.getNotes();
			rv = note == null ? "" : note.getText();
			break;
		case 9:
			// An update time of zero or less gives an empty string instead of a date at the epoch
			// start.
			rv = planet.getUpdateTime() > 0 ? DataManager.getDateFormat().format(new Date(planet.getUpdateTime())) : "";
			break;
		}
		return rv;
	}

	/**
	 * Deletes the planets and the owners and alliances left without planets.
	 */
	@Override
	protected void delete(List<Planet> planets) throws SQLException {
		// Replaces the inherited removeRecords call; the base class remove still commits or rolls
		// back around it.
		dataManager.removePlanetsCascade(planets);
	}
}
