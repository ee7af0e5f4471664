package belvevan.table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.persistence.DbObject;

/**
 * Rows of one kind of stored record in a search table: the rows a search found, the rows to
 * export and the deleting and saving of rows. Every write is committed at once.
 */
public abstract class RecordTableModel<T extends DbObject<T>> extends AbstractTableModel {
	private static final long serialVersionUID = 4012745391826358103L;

	protected final DataManager dataManager;
	/**
	 * Model rows in model order; row arguments are model indexes, not view indexes.
	 */
	protected final List<T> data = new ArrayList<T>();

	protected RecordTableModel(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	public void setData(Collection<T> records) {
		data.clear();
		// Copies the records, so later changes to the given collection do not change the rows.
		data.addAll(records);
		fireTableDataChanged();
	}

	/**
	 * Drops the rows of the previous account and rebuilds the columns (headers in the current
	 * language).
	 */
	public void update() {
		data.clear();
		// A structure change makes the table rebuild its columns, so the headers are read again.
		fireTableStructureChanged();
	}

	public T getRow(int row) {
		return data.get(row);
	}

	public List<T> getExportRows() {
		// A copy, so callers and remove can change it without altering the rows.
		return new ArrayList<T>(data);
	}

	public List<T> getExportRows(int[] rows) {
		List<T> rv = new ArrayList<T>();
		for (int row : rows) {
			// An index outside the rows throws IndexOutOfBoundsException.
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
	 * Deletes the records from the database; the caller commits.
	 */
	protected void delete(List<T> records) throws SQLException {
		dataManager.removeRecords(records);
	}

	/**
	 * Deletes and commits; the rows leave the table only if every delete succeeded.
	 */
	private void remove(List<T> records) throws SQLException {
		try {
			delete(records);
			// The rows are removed from the table only after the commit succeeds. On failure every
			// row stays and the exception is rethrown.
			dataManager.commit();
		} catch (SQLException ex) {
			rollback(ex);
			throw ex;
		}
		data.removeAll(records);
		fireTableDataChanged();
	}

	/**
	 * Saves and commits a changed row; on failure rolls back, shows the error and returns false.
	 */
	protected boolean save(T record) {
		try {
			dataManager.save(record);
			dataManager.commit();
			return true;
		} catch (SQLException ex) {
			rollback(ex);
			// Errors are reported here rather than thrown, because callers only check the returned
			// result.
			MainFrame.showErrorInfo(null, dataManager.getI18nText("Warning"), ex);
			return false;
		}
	}

	private void rollback(SQLException ex) {
		try {
			dataManager.rollback();
		} catch (SQLException e) {
			// A failed rollback is attached to the original error, so that error is still the one
			// reported.
			ex.addSuppressed(e);
		}
	}
}
