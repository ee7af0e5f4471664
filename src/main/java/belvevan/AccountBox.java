/*
 * Shows the accounts in a table backed by AccountTableModel, with check-box columns for default
 * and outpost, translated combo editors for language and game variant, and narrow arrow icon
 * columns whose clicks the model handles as a mouse listener. Add builds an account with a unique
 * name and an index above every stored one, and Delete removes the selected rows after
 * confirmation. Closing, by button or by the window's close box, commits through the data manager
 * and rolls back on failure. Each action first ends any open cell edit, so a half-typed value
 * reaches the model before the action reads it.
 */
package belvevan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import belvevan.components.EnumWrapper;
import belvevan.components.Flavor;
import belvevan.i18n.Language;
import belvevan.persistence.Account;
import belvevan.table.AccountTableModel;

/**
 * Edits the accounts. Every cell edit is saved by the model at once; closing the box commits.
 */
public class AccountBox extends JDialog {
	private static final long serialVersionUID = 1L;

	private final MainFrame owner;
	private final AccountTableModel model;
	private final JTable table;

	public AccountBox(MainFrame owner) {
		super(owner);
		this.owner = owner;
		DataManager dataManager = owner.getDataManager();
		setTitle(dataManager.getI18nText("AccountBox.title"));
		// The close box does nothing by itself; the listener sends it to actionClose, so closing
		// the window also commits.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				actionClose();
			}
		});

		model = new AccountTableModel(owner);
		table = new JTable(model);
		// With reordering off, view column positions stay equal to the model's column constants
		// used below.
		table.getTableHeader().setReorderingAllowed(false);
		// The arrow columns are handled by the model itself.
		table.addMouseListener(model);
		TableColumnModel columns = table.getColumnModel();
		// Both boolean columns get the table's Boolean renderer and a centered check box as
		// editor, so they show and edit as check boxes.
		for (int column : new int[] { AccountTableModel.DEFAULT, AccountTableModel.OUTPOST }) {
			JCheckBox checkBox = new JCheckBox();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			columns.getColumn(column).setCellRenderer(table.getDefaultRenderer(Boolean.class));
			columns.getColumn(column).setCellEditor(new DefaultCellEditor(checkBox));
		}
		// These cells hold translated text; EnumEditor offers the enum constants and preselects
		// the one whose text matches.
		columns.getColumn(AccountTableModel.LANGUAGE).setCellEditor(new EnumEditor<Language>(dataManager, Language.values()));
		columns.getColumn(AccountTableModel.VERSION).setCellEditor(new EnumEditor<Flavor>(dataManager, Flavor.values()));
		DefaultTableCellRenderer iconRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void setValue(Object value) {
				// setValue casts the cell value, so these columns must hold an Icon or null; the
				// text is blanked so only the icon shows.
				setIcon((Icon) value);
				setText("");
			}
		};
		iconRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// Min, max and preferred width are all 24 pixels, so the layout never widens the arrow
		// columns.
		for (int column : new int[] { AccountTableModel.DOWN, AccountTableModel.UP }) {
			TableColumn arrows = columns.getColumn(column);
			arrows.setCellRenderer(iconRenderer);
			arrows.setMinWidth(24);
			arrows.setMaxWidth(24);
			arrows.setPreferredWidth(24);
		}
		columns.getColumn(AccountTableModel.NAME).setPreferredWidth(180);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(680, 220));

		JButton add = new JButton(dataManager.getI18nText("Add"));
		add.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAdd();
			}
		});
		JButton delete = new JButton(dataManager.getI18nText("Delete"));
		delete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDelete();
			}
		});
		JButton close = new JButton(dataManager.getI18nText("Close"));
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(add);
		buttons.add(delete);
		buttons.add(close);

		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Pushes the value being edited, if any, into the model; an editor that rejects its value
	 * stays open.
	 */
	private void stopEditing() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
	}

	private void actionAdd() {
		stopEditing();
		DataManager dataManager = owner.getDataManager();
		Account account = new Account();
		// The new account takes the active account's language, or English when there is none, the
		// retro variant, and default only when no row is default yet.
		account.setName(getNewName(dataManager.getI18nText("Account.new")));
		Account active = dataManager.getActiveAccount();
		account.setLanguage(active != null ? active.getLanguage() : Language.english);
		account.setFlavor(Flavor.retro);
		account.setDefault(!model.hasDefault());
		account.setOutpost(false);
		// Above every index in use: after a delete, the last row can already hold the row count.
		int index = 0;
		try {
			for (Account other : dataManager.getAccounts()) {
				// Stored indices 0, 1 and 3 give 4 for the new account.
				index = Math.max(index, other.getIndex() + 1);
			}
		} catch (SQLException ex) {
			// On a read failure the error is shown and the index keeps what the loop reached, 0 if
			// it read nothing.
			owner.showErrorInfo(ex);
		}
		account.setIndex(index);
		model.addRow(account);
		// addRow appends, so the new account is the last row, which is then selected.
		int row = model.getRowCount() - 1;
		table.getSelectionModel().setSelectionInterval(row, row);
	}

	/**
	 * A name no row has yet: the account DAO matches a new account by name, so a second account
	 * named like an existing one would be merged into it instead of being stored.
	 */
	private String getNewName(String base) {
		// Tries the base first, then the base with " 2", " 3" and so on: with "New" and "New 2"
		// taken, the result is "New 3".
		String name = base;
		for (int number = 2; hasName(name); number++) {
			name = base + " " + number;
		}
		return name;
	}

	private boolean hasName(String name) {
		// Linear scan of the NAME column with equals, so names that differ only in case count as
		// different.
		for (int row = 0; row < model.getRowCount(); row++) {
			if (name.equals(model.getValueAt(row, AccountTableModel.NAME))) {
				return true;
			}
		}
		return false;
	}

	private void actionDelete() {
		stopEditing();
		int[] rows = table.getSelectedRows();
		DataManager dataManager = owner.getDataManager();
		// Nothing happens without a selection; the question gets the number of selected rows, and
		// only Yes removes them.
		if (rows.length > 0 && JOptionPane.showConfirmDialog(this, dataManager.getI18nText("AccountBox.confirmDelete", rows.length),
				dataManager.getI18nText("Delete"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			model.removeRows(rows);
		}
	}

	private void actionClose() {
		stopEditing();
		DataManager dataManager = owner.getDataManager();
		// A failed commit rolls back and shows the error, and the box still closes afterwards.
		try {
			dataManager.commit();
		} catch (SQLException ex) {
			// A failed rollback is only printed, so the commit error is the one shown.
			try {
				dataManager.rollback();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
			owner.showErrorInfo(ex);
		}
		// Warns, without stopping the close, when rows exist but none is marked default; an empty
		// table gets no warning.
		if (model.getRowCount() > 0 && !model.hasDefault()) {
			JOptionPane.showMessageDialog(this, dataManager.getI18nText("AccountBox.noDefault"), dataManager.getI18nText("Warning"),
					JOptionPane.WARNING_MESSAGE);
		}
		dispose();
	}

	/**
	 * Combo editor of translated enum constants. The cell holds the translated text, so the editor
	 * preselects the item showing that text and hands back the wrapper.
	 */
	private static class EnumEditor<E extends Enum<E>> extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		/**
		 * Adds one wrapper per constant in the given order; the cast recovers the typed combo the
		 * superclass constructor was given.
		 */
		EnumEditor(DataManager dataManager, E[] values) {
			super(new JComboBox<EnumWrapper<E>>());
			@SuppressWarnings("unchecked")
			JComboBox<EnumWrapper<E>> combo = (JComboBox<EnumWrapper<E>>) getComponent();
			for (E value : values) {
				combo.addItem(new EnumWrapper<E>(dataManager, value));
			}
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The superclass is handed the cell's String, which equals no wrapper, so the item
			// whose translated text equals it is selected here; without a match the loop selects
			// nothing new.
			Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			JComboBox<?> combo = (JComboBox<?>) component;
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (combo.getItemAt(i).toString().equals(value)) {
					combo.setSelectedIndex(i);
					break;
				}
			}
			return component;
		}
	}
}
