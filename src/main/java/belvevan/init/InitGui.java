/*
 * A two-step Swing wizard that runs a chosen SQL script against the database opened through
 * DatabaseFactory. main opens the database, and then the info card lists the configuration
 * properties. It also offers a combo of .sql files gathered from the working directory, the home
 * directory and an optional sql.dir property, plus each one's sql subfolder, preselecting a file
 * whose path contains the database type taken from the JDBC URL. "Next" flips to the message card
 * and starts a background thread that echoes and executes each parsed statement, then commits or
 * rolls back. Finishing or closing the window commits, closes the database and exits the JVM.
 */
package belvevan.init;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

import belvevan.MainFrame;
import belvevan.Resources;
import belvevan.persistence.DatabaseException;
import belvevan.persistence.DatabaseFactory;
import belvevan.persistence.SQLParser;
import belvevan.table.TooltipTable;

public class InitGui extends JFrame {

	private static final long serialVersionUID = -5569107566589870498L;

	/**
	 * Card names for the two panels; subdir is the folder name also searched below every candidate
	 * directory.
	 */
	private static final String info = "info";
	private static final String message = "message";
	private static final String subdir = "sql";

	private CardLayout layout;

	private JTextField propertyFile = new JTextField();

	private JComboBox<String> sqlSources = new JComboBox<String>();
	private PropertyTableModel propertyListModel = new PropertyTableModel();
	private JButton infoDefault;

	private JLabel messageTitle = new JLabel();
	private JTextArea messageArea = new JTextArea();
	private JButton messageDefault;
	private JButton messageBack;

	/**
	 * If opening fails, actionExit ends the JVM with System.exit, so actionShowInfo only runs
	 * after a successful open.
	 */
	public static void main(String[] args) {
		InitGui init = new InitGui();
		init.validate();
		init.setVisible(true);
		try {
			DatabaseFactory.open();
		} catch (DatabaseException ex) {
			init.showErrorInfo(ex);
			init.actionExit();
		}
		init.actionShowInfo();
	}

	public InitGui() throws HeadlessException {
		setIconImage(Resources.getIcon("/symbol.png").getImage());
		// Without this mask processWindowEvent would not receive WINDOW_CLOSING, and closing the
		// window would skip the commit and close in actionExit.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		JPanel contentPane = (JPanel) this.getContentPane();
		setTitle("SI Archive Initialization");
		layout = new CardLayout();
		contentPane.setLayout(layout);
		JPanel infoPanel = createInfoPanel();
		JPanel messagePanel = createMessagePanel();
		// The info card is added first, so layout.first shows it and layout.next from it shows the
		// message card.
		contentPane.add(infoPanel, InitGui.info);
		contentPane.add(messagePanel, InitGui.message);
		setSize(640, 480);
	}

	private JPanel createInfoPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel center = new JPanel();
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		center.setLayout(gridBagLayout);
		// Gives the read-only field the combo's preferred size so both right-hand cells line up.
		propertyFile.setPreferredSize(sqlSources.getPreferredSize());
		propertyFile.setEditable(false);
		propertyFile.setText(DatabaseFactory.getConfigFile());
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.weightx = 0.1;
		center.add(new JLabel("Properties"), constraints);
		// REMAINDER ends the grid row; the label's weight of 0.1 against 1.0 gives nearly all
		// extra width to the field.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		center.add(propertyFile, constraints);
		JScrollPane scrollPane = new JScrollPane(new TooltipTable(
				propertyListModel) {

			private static final long serialVersionUID = -5570614492994721767L;

			// Keeps the table's preferred width but fixes the visible height at 300 pixels, so
			// long property lists scroll instead of stretching the panel.
			public Dimension getPreferredScrollableViewportSize() {
				Dimension d = super.getPreferredSize();
				d.height = 300;
				return d;
			}

		}, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		// gridwidth is still REMAINDER here, so the table takes a full row of its own.
		center.add(scrollPane, constraints);
		constraints.gridwidth = 1;
		constraints.weightx = 0.1;
		center.add(new JLabel("SQL File"), constraints);
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		center.add(sqlSources, constraints);
		sqlSources.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Next stays usable only while a file is selected; clearing the combo in
				// actionShowInfo can disable it.
				infoDefault.setEnabled(sqlSources.getSelectedItem() != null);
			}

		});
		JPanel lower = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		JButton button = new JButton("Next >>");
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				layout.next(getContentPane());
				actionShowMessage();
			}

		});
		lower.add(button);
		infoDefault = button;
		infoDefault.setEnabled(false);
		panel.add(center, BorderLayout.NORTH);
		panel.add(lower, BorderLayout.SOUTH);
		return panel;
	}

	private JPanel createMessagePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		messageTitle.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Placeholder title; actionShowMessage replaces it with the selected SQL path.
		messageTitle.setText(DatabaseFactory.getConfigFile());
		panel.add(messageTitle, BorderLayout.NORTH);
		JPanel center = new JPanel(new BorderLayout());
		center.setBorder(BorderFactory.createEtchedBorder());
		messageArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(messageArea,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		center.add(scrollPane);
		JPanel lower = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		messageBack = new JButton("<< Back");
		messageBack.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				layout.first(getContentPane());
				actionShowInfo();
			}

		});
		lower.add(messageBack);
		// Back and Finish start disabled; MessageAppender enables them when the script run ends.
		messageBack.setEnabled(false);
		messageDefault = new JButton("Finish (x)");
		messageDefault.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				actionExit();
			}

		});
		lower.add(messageDefault);
		// Replaced by infoDefault whenever actionShowInfo runs, and restored in actionShowMessage.
		getRootPane().setDefaultButton(messageDefault);
		messageDefault.setEnabled(false);
		panel.add(center, BorderLayout.CENTER);
		panel.add(lower, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Rebuilds the property table and the SQL file list every time the info card is shown,
	 * including after Back.
	 */
	private void actionShowInfo() {
		this.propertyFile.setText(DatabaseFactory.getConfigFile());
		infoDefault.setEnabled(sqlSources.getSelectedItem() != null);
		getRootPane().setDefaultButton(infoDefault);
		List<File> sqlDirs = new ArrayList<File>();
		String user_dir = System.getProperty("user.dir");
		sqlDirs.add(new File(user_dir));
		String user_home = System.getProperty("user.home");
		sqlDirs.add(new File(user_home));
		Properties dbProperties = DatabaseFactory.getProperties();
		String dbType = null;
		if (dbProperties != null) {
			propertyListModel.setData(dbProperties);
			String sql_dir = dbProperties.getProperty("sql.dir");
			if (sql_dir != null) {
				sql_dir = DatabaseFactory.expandVariables(sql_dir);
				sqlDirs.add(new File(sql_dir));
			}
			String db_url = dbProperties.getProperty("database.URL");
			if (db_url != null) {
				// The limit of 3 keeps the rest of the URL whole: "jdbc:h2:~/db" gives ["jdbc",
				// "h2", "~/db"] and dbType "h2", while a URL with fewer than two colons leaves
				// dbType null.
				String[] parts = db_url.split(":", 3);
				if (parts.length > 2)
					dbType = parts[1].toLowerCase();
			}
		}
		Collection<String> sqlFiles = getSqlFiles(sqlDirs);
		String current = null;
		sqlSources.removeAllItems();
		for (String sqlFile : sqlFiles) {
			sqlSources.addItem(sqlFile);
			// A plain substring test on the whole lowercased path, so "h2" matches
			// ".../sql/create_h2.sql". The last match in sorted order wins.
			if (dbType != null && sqlFile.toLowerCase().contains(dbType))
				current = sqlFile;
		}
		// Without a type match, the alphabetically first file is chosen; with no files the combo
		// stays empty.
		if (current != null)
			sqlSources.setSelectedItem(current);
		else if (sqlSources.getItemCount() > 0)
			sqlSources.setSelectedIndex(0);
	}

	/**
	 * Both buttons stay disabled until the worker ends, so a script cannot be started twice from
	 * this card.
	 */
	private void actionShowMessage() {
		messageArea.setText("");
		this.getRootPane().setDefaultButton(messageDefault);
		this.messageBack.setEnabled(false);
		this.messageDefault.setEnabled(false);
		String sqlFile = (String) sqlSources.getSelectedItem();
		messageTitle.setText(sqlFile);
		// The statements run off the event thread, and that worker thread itself appends the text
		// and enables the buttons.
		new Thread(new MessageAppender(sqlFile)).start();
	}

	private void appendText(String sql) {
		messageArea.append(sql);
		messageArea.append("\n");
		// Moving the caret to the end makes the scroll pane follow the newest statement.
		messageArea.setCaretPosition(messageArea.getDocument().getLength());
		messageArea.repaint();
	}

	/**
	 * The TreeSet sorts the absolute paths and drops duplicates, for example when user.dir and
	 * user.home are the same folder.
	 */
	private Collection<String> getSqlFiles(List<File> searchDirs) {
		Set<String> sqlFiles = new TreeSet<String>();
		for (File dir : searchDirs) {
			sqlFiles.addAll(getSqlFilesInDir(dir));
			sqlFiles.addAll(getSqlFilesInDir(new File(dir, subdir)));
		}
		return sqlFiles;
	}

	/**
	 * A missing path or a plain file yields an empty list rather than an error.
	 */
	private Collection<String> getSqlFilesInDir(File dir) {
		List<String> sqlFiles = new ArrayList<String>();
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					// The suffix test is case-sensitive, so "init.SQL" is skipped, as are
					// directories whose names end in ".sql".
					return name.endsWith(".sql")
							&& new File(dir, name).isFile();
				}

			});
			if (files != null && files.length > 0) {
				for (File file : files) {
					sqlFiles.add(file.getAbsolutePath());
				}
			}
		}
		return sqlFiles;
	}

	private void showErrorInfo(Exception ex) {
		MainFrame.showErrorInfo(this, "Warning", ex);
	}

	/**
	 * The superclass runs first so normal window handling completes before the exit.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			actionExit();
		}
	}

	/**
	 * If the commit fails, the code rolls back and reports the error; the database is closed in
	 * every case, and the exit status is 0 even after a failure.
	 */
	private void actionExit() {
		try {
			DatabaseFactory.commit();
		} catch (SQLException ex) {
			try {
				DatabaseFactory.rollback();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
			showErrorInfo(ex);
		} finally {
			DatabaseFactory.close();
		}
		System.exit(0);
	}

	class MessageAppender implements Runnable {

		private String sqlFile;

		public MessageAppender(String sqlFile) {
			this.sqlFile = sqlFile;
		}

		@Override
		public void run() {
			Connection connection = DatabaseFactory.getConnection();
			// Only the Statement is closed by this try block; the connection stays open for later
			// commits and for actionExit.
			try (Statement statement = connection.createStatement()) {
				SQLParser parser = new SQLParser(sqlFile);
				String sql = null;
				// The parser hands out one statement at a time until it returns null at the end of
				// the file.
				while ((sql = parser.getNextStatement()) != null) {
					appendText(sql);
					try {
						statement.execute(sql);
					} catch (SQLException ex) {
						// The first failing statement rolls back the work so far and aborts the
						// rest of the script through the outer catch.
						DatabaseFactory.rollback();
						throw ex;
					}
				}
				DatabaseFactory.commit();
				// Finish becomes available only after every statement ran and the commit
				// succeeded.
				messageDefault.setEnabled(true);
			} catch (SQLException ex) {
				showErrorInfo(ex);
			} catch (FileNotFoundException ex) {
				showErrorInfo(ex);
			} catch (IOException ex) {
				showErrorInfo(ex);
			}
			// Back is enabled after success and after each handled failure, so another file can be
			// picked.
			messageBack.setEnabled(true);
		}

	}

	class PropertyTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -2821249160388159034L;

		/**
		 * Holds the property entries sorted by key, one table row per entry.
		 */
		private List<Entry<Object, Object>> properties = new ArrayList<Entry<Object, Object>>();

		@Override
		public int getRowCount() {
			return properties.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Column 0 shows the key, column 1 the value; any other index yields an empty string.
			Object value = "";
			switch (columnIndex) {
			case 0:
				value = properties.get(rowIndex).getKey();
				break;
			case 1:
				value = properties.get(rowIndex).getValue();
				break;
			}
			return value;
		}

		@Override
		public String getColumnName(int column) {
			return "";
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return Object.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * Replaces all rows, sorts them by the key's string form so "database.URL" comes before
		 * "sql.dir", and fires a change event so the table repaints.
		 */
		public void setData(Properties properties) {
			this.properties.clear();
			this.properties.addAll(properties.entrySet());
			Collections.sort(this.properties,
					new Comparator<Entry<Object, Object>>() {

						@Override
						public int compare(Entry<Object, Object> o1,
								Entry<Object, Object> o2) {
							return o1.getKey().toString().compareTo(
									o2.getKey().toString());
						}

					});
			this.fireTableDataChanged();
		}

	}

}
