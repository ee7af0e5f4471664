package belvevan.search;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.components.ModulePane;

/**
 * Base of the search tabs: holds the main frame and the search button, builds the row number
 * header and offers the shared parts of the import/export contract.
 */
public abstract class SearchPane extends JPanel implements ModulePane {

	private static final long serialVersionUID = 3390418823707312455L;

	private static final int ROW_HEADER_WIDTH = 45;

	private final MainFrame mainFrame;
	private final JButton searchButton;

	private JTable rowHeader;
	private RowHeaderModel rowHeaderModel;

	/**
	 * Account id, flavor and outpost flag seen at the end of the last update; null before the
	 * first update.
	 */
	private List<Object> recordedAccount;

	/**
	 * Stores the frame and creates the search button before createCenterPanel runs, because the
	 * subclasses use both while building their panel.
	 */
	public SearchPane(MainFrame parent) {
		super(new BorderLayout());
		mainFrame = parent;
		searchButton = new JButton();
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSearch();
			}
		});
		// A subclass's own field initializers run only after this returns, so fields set in
		// createCenterPanel must have none.
		add(createCenterPanel(), BorderLayout.CENTER);
	}

	protected abstract JPanel createCenterPanel();

	protected abstract void actionSearch();

	protected abstract void updateTable();

	protected abstract JTable getTable();

	protected abstract void updateLabel();

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	protected DataManager getDataManager() {
		return mainFrame.getDataManager();
	}

	protected JButton getSearchButton() {
		return searchButton;
	}

	/**
	 * Refreshes texts and table, then records the account, so that accountChanged gives the same
	 * answer to updateLabel and updateTable within one update.
	 */
	@Override
	public void update() {
		// Both read accountChanged before recordedAccount is replaced below.
		updateLabel();
		updateTable();
		DataManager dataManager = getDataManager();
		searchButton.setText(dataManager.getI18nText("Search.start"));
		// The DAOs need an account id, so searching is offered only with an active account.
		searchButton.setEnabled(dataManager.getActiveAccount() != null);
		// Recorded last, after both parts have seen the change.
		recordedAccount = currentAccount();
	}

	/**
	 * True when another account is active than at the last update, or when its flavor or outpost
	 * setting (and so the position bounds) changed; always true before the first update.
	 */
	protected boolean accountChanged() {
		// A null record never equals a list, so the first call returns true.
		return !currentAccount().equals(recordedAccount);
	}

	private List<Object> currentAccount() {
		DataManager dataManager = getDataManager();
		// Arrays.asList accepts null elements, so having no active account still compares equal to
		// itself.
		return Arrays.asList(dataManager.getActiveAccountId(), dataManager.getFlavor(), dataManager.isOutpost());
	}

	/**
	 * Builds the narrow table of row numbers shown left of the results. Its header serves as the
	 * upper left corner of the scroll pane.
	 */
	protected JTable createRowHeaderTable() {
		rowHeaderModel = new RowHeaderModel();
		rowHeader = new JTable(rowHeaderModel) {
			private static final long serialVersionUID = -4786430521954815126L;

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Asked on every call, so the numbers keep the header look after a skin change.
				return getTableHeader().getDefaultRenderer();
			}
		};
		rowHeader.setFocusable(false);
		rowHeader.getTableHeader().setReorderingAllowed(false);
		rowHeader.getTableHeader().setResizingAllowed(false);
		TableColumn column = rowHeader.getColumnModel().getColumn(0);
		column.setPreferredWidth(ROW_HEADER_WIDTH);
		rowHeader.setPreferredScrollableViewportSize(new Dimension(ROW_HEADER_WIDTH, 0));
		return rowHeader;
	}

	/**
	 * Lets the row header follow the given table: its row count, its row height and its selection,
	 * which both tables share.
	 */
	protected void linkToRowHeader(final JTable table) {
		// Needs createRowHeaderTable first, which creates rowHeader and its model.
		rowHeaderModel.table = table;
		// Clicking a row number selects the matching row of the table.
		rowHeader.setSelectionModel(table.getSelectionModel());
		rowHeader.setRowHeight(table.getRowHeight());
		table.addPropertyChangeListener("rowHeight", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				rowHeader.setRowHeight(table.getRowHeight());
			}
		});
		// Registered on the model present now, so a model set on the table later is not followed.
		table.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				rowHeaderModel.followRowCount();
			}
		});
		// Takes the current count right away, before any model event.
		rowHeaderModel.followRowCount();
	}

	/**
	 * Fixes the width of the column with the given model index; the other columns share the
	 * remaining width. An absent index is ignored.
	 */
	protected void adjustColumnWidth(int modelColumn, int width) {
		TableColumnModel columnModel = getTable().getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn column = columnModel.getColumn(i);
			if (column.getModelIndex() == modelColumn) {
				// TableColumn keeps the minimum and the width within the current maximum. The old
				// maximum is lifted first, or a width larger than the one from an earlier call
				// would be cut.
				column.setMaxWidth(Integer.MAX_VALUE);
				column.setMinWidth(width);
				column.setMaxWidth(width);
				column.setPreferredWidth(width);
			}
		}
	}

	/**
	 * Sets the header texts from the model, e.g. after a change of language.
	 */
	protected void updateColumnNames() {
		JTable table = getTable();
		TableModel model = table.getModel();
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn column = columnModel.getColumn(i);
			column.setHeaderValue(model.getColumnName(column.getModelIndex()));
		}
		if (table.getTableHeader() != null) {
			table.getTableHeader().repaint();
		}
	}

	public String getExtension() {
		return getDataManager().getExtension();
	}

	public File getCurrentDir() {
		return mainFrame.getCurrentDir();
	}

	public void setCurrentDir(File currentDir) {
		mainFrame.setCurrentDir(currentDir);
	}

	/**
	 * One column of row numbers, as many rows as the linked table's model. No filter is used, so
	 * this equals the table's view rows; the model is read directly because the table's sorter may
	 * not have seen the change yet when the listeners run.
	 */
	private static class RowHeaderModel extends AbstractTableModel {

		private static final long serialVersionUID = 1870625014436226384L;

		private JTable table;
		private int rows;

		@Override
		public int getRowCount() {
			return rows;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int column) {
			return "";
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Rows are numbered from 1.
			return Integer.toString(row + 1);
		}

		/**
		 * Fires only when the count changes: a change event clears the shared selection, which
		 * must survive cell updates such as a note edit.
		 */
		private void followRowCount() {
			// table is set by linkToRowHeader, which runs before any call.
			int count = table.getModel().getRowCount();
			if (count != rows) {
				rows = count;
				fireTableDataChanged();
			}
		}
	}
}
