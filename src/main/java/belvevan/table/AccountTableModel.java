/*
 * Adapts the account list loaded from the data manager to a Swing table. It has five editable
 * account columns and two arrow columns for reordering. Edits, added rows and removed rows change
 * the in-memory list first and are then written through the data manager. SQL errors are shown by
 * the main frame rather than thrown. Once registered on its JTable, the model also handles single
 * left clicks on an arrow cell: it swaps that row with its neighbour and saves both rows' stored
 * indexes.
 */
package belvevan.table;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.components.EnumWrapper;
import belvevan.components.Flavor;
import belvevan.i18n.Language;
import belvevan.persistence.Account;

public class AccountTableModel extends AbstractTableModel implements MouseListener {
	private static final long serialVersionUID = -1405529512618782948L;
	List<Account> data;
	private Icon upArrow;
	private Icon downArrow;
	protected MainFrame mainFrame;

	public static final int NAME = 0;
	public static final int DEFAULT = 1;
	public static final int LANGUAGE = 2;
	public static final int VERSION = 3;
	public static final int OUTPOST = 4;
	public static final int DOWN = 5;
	public static final int UP = 6;
	/**
	 * LAST is not a column; it is the column count returned by getColumnCount.
	 */
	public static final int LAST = 7;
	
	public AccountTableModel(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		upArrow = DataManager.getIcon("/button_up.gif");
		downArrow = DataManager.getIcon("/button_down.gif");
		try {
			// If loading fails, the table starts empty.
			data = new ArrayList<Account>(mainFrame.getDataManager().getAccounts());
		} catch (SQLException ex) {
			data = new ArrayList<Account>();
			mainFrame.showErrorInfo(ex);
		}
	}
	
	@Override
	public int getColumnCount() {
		return LAST;
	}

	@Override
	public String getColumnName(int columnIndex) {
		String rv = "";
		DataManager dataManager = mainFrame.getDataManager();
		switch (columnIndex) {
		case NAME: rv = dataManager.getI18nText("Account.name"); break;
		case DEFAULT: rv = dataManager.getI18nText("Account.isdefault"); break;
		case LANGUAGE: rv = dataManager.getI18nText("Account.language"); break;
		case VERSION: rv = dataManager.getI18nText("Account.version"); break;
		case OUTPOST: rv = dataManager.getI18nText("Account.outpost"); break;
		case DOWN: ; case UP: rv = ""; break;
		}
		return rv;
	}
	
	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Account target = data.get(rowIndex);
		DataManager dataManager = mainFrame.getDataManager();
		Object rv = null;
		switch (columnIndex) {
		case NAME: rv = target.getName(); break;
		case DEFAULT: rv = target.isDefault(); break;
		// Shows the translated text keyed by the enum constant's name, while edits come back as an
		// EnumWrapper, not as this string.
		case LANGUAGE: rv = dataManager.getI18nText(target.getLanguage().name()); break;
		case VERSION: rv = dataManager.getI18nText(target.getFlavor().name()); break;
		case OUTPOST: rv = target.isOutpost(); break;
		// The down arrow is left out on the last row and the up arrow on the first, matching the
		// moves mouseClicked accepts.
		case DOWN: if (rowIndex < data.size()-1) rv = downArrow; break;
		case UP: if (rowIndex > 0) rv = upArrow; break;
		}
		return rv;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		boolean rv = true;
		if (columnIndex == UP || columnIndex == DOWN)
			rv = false;
		return rv;
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		Account target = data.get(rowIndex);
		switch (columnIndex) {
		case NAME: target.setName(value.toString()); break;
		case DEFAULT: {
			boolean newDefault = Boolean.parseBoolean(value.toString());
			// Setting a default first clears every row, so at most one account stays default;
			// unsetting touches only the target. The whole table is refreshed because other rows'
			// checkboxes may change.
			if (newDefault)
				for (Account acc : data)
					acc.setDefault(false);
			target.setDefault(newDefault);
			fireTableDataChanged();
			} break;
		// The editor must supply an EnumWrapper around a Language or Flavor; any other value fails
		// the cast.
		case LANGUAGE: target.setLanguage((Language) ((EnumWrapper<?>) value).getBase()); break;
		case VERSION: target.setFlavor((Flavor) ((EnumWrapper<?>) value).getBase()); break;
		case OUTPOST: {
			boolean newOutpost = Boolean.parseBoolean(value.toString());
			target.setOutpost(newOutpost);
			} break;
		}
		// Every edit is saved immediately, whichever column changed; a default change saves every
		// row, as the other rows' flags may have been cleared.
		try {
			for (Account acc : columnIndex == DEFAULT ? data : Collections.singletonList(target))
				mainFrame.getDataManager().save(acc);
		} catch (SQLException ex) {
			mainFrame.showErrorInfo(ex);
		}
	}

	public void addRow(Account target) {
		DataManager dataManager = mainFrame.getDataManager();
		int lastRow = data.size();
		
		data.add(target);
		// The row is shown before saving and stays in the list even if the save fails.
		fireTableRowsInserted(lastRow, lastRow);
		
		try {
			dataManager.save(target);
		} catch (SQLException ex) {
			mainFrame.showErrorInfo(ex);
		}
	}
	
	public void removeRows(int[] rows) {
		// Accounts are collected before anything is deleted so the given row indexes still refer
		// to the current list.
		List<Account> rows2delete = new ArrayList<Account>();
		DataManager dataManager = mainFrame.getDataManager();
		for (int row : rows) {
			rows2delete.add(data.get(row));
		}
		
		try {
			for (Account target : rows2delete)
				dataManager.delete(target);
	
			// The list is trimmed only after every delete succeeded; on an SQL error the data
			// manager is rolled back and the list keeps all rows.
			data.removeAll(rows2delete);
		} catch (SQLException ex) {
			try {
				dataManager.rollback();
			} catch (SQLException e) {
			}
			mainFrame.showErrorInfo(ex);
		}
		fireTableDataChanged();
	}
	
	public boolean hasDefault() {
		boolean rv = false;
		for (Account acc : data) {
			if (acc.isDefault()) {
				rv = true;
				break;
			}
		}
		return rv;
	}

	/*
	 * Mouse listener functions
	 */
	
	@Override
	public void mouseClicked(MouseEvent e) {
		Object o = e.getSource();
		JTable table;
		int row;
		int col;
		if (o instanceof JTable) {
			table = (JTable) o;
			row = table.rowAtPoint(e.getPoint());
			col = table.columnAtPoint(e.getPoint());
			// Converting to the model index keeps the UP and DOWN checks correct after the user
			// reorders columns.
			col = table.convertColumnIndexToModel(col);
		} else {
			return;
		}
		
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
			if (col == UP || col == DOWN) {
				int start = -1;
				int stop = -1;
				switch (col) {
				// Both cases pick a two-row window: UP on row 3 gives [2, 4), DOWN on row 3 gives
				// [3, 5). A click with UP on row 0, with DOWN on the last row, or outside any row
				// (row -1) falls outside the list and is ignored.
				case UP: start = row-1; stop = row+1; break;
				case DOWN: start = row; stop = row+2; break;
				}
				if (start >= 0 && stop <= data.size()) {
					DataManager dataManager = mainFrame.getDataManager();

					// Rotating a two-element sublist by one swaps the rows, and the stored indexes
					// are swapped as well. With A (index 1) and B (index 2), UP on B gives B, A,
					// where B now has index 1 and A has index 2.
					Collections.rotate(data.subList(start, stop), 1);
					int index = data.get(start).getIndex();
					data.get(start).setIndex(data.get(stop-1).getIndex());
					data.get(stop-1).setIndex(index);
					try {
						dataManager.save(data.get(start));
						dataManager.save(data.get(stop-1));
						
						fireTableRowsUpdated(start, stop-1);
						
						// Selection follows the moved row to its new position.
						if (col == UP)
							table.getSelectionModel().setSelectionInterval(start, start);
						else
							table.getSelectionModel().setSelectionInterval(stop-1, stop-1);
					} catch (SQLException ex) {
						mainFrame.showErrorInfo(ex);
					}
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}
}
