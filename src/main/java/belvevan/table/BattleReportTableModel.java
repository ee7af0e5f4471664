/*
 * Table model for the battle reports a search found. Each row is one BattleReport from the
 * inherited data list, and each column index maps to one report field in getValueAt, while
 * getColumnClass picks the renderer type. Only the priority column can be edited: setValueAt
 * writes the new flag, saves it through the inherited save, and puts the old flag back if saving
 * fails.
 */
package belvevan.table;

import java.util.Date;

import javax.swing.Icon;

import belvevan.DataManager;
import belvevan.components.Priority;
import belvevan.persistence.BattleReport;

/**
 * Battle reports of a search: time, position and planet, asteroid icon, attacker, defender, note
 * and priority. Only the priority is editable; it is saved at once.
 */
public class BattleReportTableModel extends RecordTableModel<BattleReport> {
	private static final long serialVersionUID = 5519876006337284301L;

	/**
	 * Column indexes used by every switch below; COLUMNS must stay one above the highest index.
	 */
	private static final int TIME = 0;
	private static final int POSITION = 1;
	private static final int ASTEROID = 2;
	private static final int ATTACKER = 3;
	private static final int DEFENDER = 4;
	private static final int NOTES = 5;
	private static final int PRIORITY = 6;
	private static final int COLUMNS = 7;

	public BattleReportTableModel(DataManager dataManager) {
		super(dataManager);
	}

	@Override
	public int getColumnCount() {
		return COLUMNS;
	}

	@Override
	public String getColumnName(int column) {
		String rv = "";
		// The asteroid, notes and priority columns fall through to the empty header.
		switch (column) {
		case TIME: rv = dataManager.getI18nText("Table.time"); break;
		case POSITION: rv = dataManager.getI18nText("Table.position"); break;
		case ATTACKER: rv = dataManager.getI18nText("BattleReport.attacker"); break;
		case DEFENDER: rv = dataManager.getI18nText("BattleReport.defender"); break;
		}
		return rv;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Columns not listed here (time, attacker, defender and notes) are plain strings.
		Class<?> rv = String.class;
		switch (column) {
		case POSITION: rv = PositionRenderer.PositionText.class; break;
		case ASTEROID: rv = Icon.class; break;
		case PRIORITY: rv = Priority.class; break;
		}
		return rv;
	}

	@Override
	public Object getValueAt(int row, int column) {
		BattleReport report = data.get(row);
		Object rv = null;
		switch (column) {
		case TIME: rv = DataManager.getDateFormat().format(new Date(report.getCreationTime())); break;
		// A PositionText cell makes the column sort by position id rather than by text.
		case POSITION: rv = new PositionRenderer.PositionText(report.getPosition(), report.getPlanetName()); break;
		case ASTEROID: rv = report.isAsteroid() ? IconTableCellRenderer.getIcon("/moon.png", 16) : null; break;
		case ATTACKER: rv = report.getAttacker() == null ? "" : report.getAttacker(); break;
		case DEFENDER: rv = report.getDefender() == null ? "" : report.getDefender(); break;
		case NOTES: rv = report.getNotes() == null ? "" : report.getNotes().getText(); break;
		// Can be null, because setValueAt stores null for any value that is not a Priority.
		case PRIORITY: rv = report.getFlag(); break;
		}
		return rv;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == PRIORITY;
	}

	/**
	 * The priority editor gives a Priority or "---" (none). The change is saved and committed; on
	 * failure it is rolled back and the old priority kept.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == PRIORITY) {
			BattleReport report = data.get(row);
			Priority old = report.getFlag();
			report.setFlag(value instanceof Priority ? (Priority) value : null);
			if (!save(report)) {
				report.setFlag(old);
			}
			// Fired after a failed save as well, so the cell repaints with the restored old
			// priority.
			fireTableCellUpdated(row, column);
		}
	}
}
