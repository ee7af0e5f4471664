package belvevan.search;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.w3c.dom.Document;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.Parser;
import belvevan.components.EnumWrapper;
import belvevan.components.ImportExportPane;
import belvevan.components.ModulePane;
import belvevan.components.NoteBox;
import belvevan.components.NumberComparator;
import belvevan.components.Position;
import belvevan.components.PositionField;
import belvevan.components.SearchOption;
import belvevan.components.Status;
import belvevan.persistence.Alliance;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;
import belvevan.table.AlternateLineTableCellRenderer;
import belvevan.table.CostTableCellRenderer;
import belvevan.table.IconTableCellRenderer;
import belvevan.table.NotesTableCellRenderer;
import belvevan.table.PlanetTableModel;
import belvevan.table.PointsRenderer;
import belvevan.table.PositionRenderer;
import belvevan.table.TooltipTable;

/**
 * Search tab for planets: by alliance, planet name, player name, player points or systems, each
 * but the alliance search with a status filter. The selected or all rows can be exported or
 * deleted; deleting also removes owners and alliances left without planets.
 */
public class PlanetPane extends SearchPane implements ModulePane, ImportExportPane {

	private static final long serialVersionUID = -5127806358290774425L;

	// No field has an initializer: createCenterPanel fills them while the superclass constructor
	// runs, and an initializer would overwrite them afterwards.
	private JTable table;
	private PlanetTableModel model;

	/** Filled right before each export, because saveData calls back into getData. */
	private List<Planet> exportList;

	private JLabel searchLabel;
	private JComboBox<EnumWrapper<SearchOption>> box;

	private JButton deleteSelected;
	private JButton deleteAll;
	private JButton exportSelected;
	private JButton exportAll;

	private JTextField alliance;

	private JTextField planet;
	private JComboBox<EnumWrapper<Status>> planetStatus;

	private JTextField player;
	private JComboBox<EnumWrapper<Status>> playerStatus;

	private JTextField startPoints;
	private JTextField stopPoints;
	private JComboBox<EnumWrapper<Status>> pointsStatus;

	private PositionField startPosition;
	private PositionField stopPosition;
	private JComboBox<EnumWrapper<Status>> positionStatus;

	private CardLayout cardLayout;
	private JPanel cardPanel;

	private TableRowSorter<TableModel> sorter;
	private NumberComparator numberComparator;

	private JMenuItem popupGoto;
	private Point menuPosition;

	public PlanetPane(MainFrame parent) {
		super(parent);
	}

	@Override
	protected JPanel createCenterPanel() {
		exportList = new ArrayList<Planet>();
		searchLabel = new JLabel();
		box = new JComboBox<EnumWrapper<SearchOption>>();
		deleteSelected = new JButton();
		deleteAll = new JButton();
		exportSelected = new JButton();
		exportAll = new JButton();
		alliance = new JTextField();
		planet = new JTextField();
		planetStatus = new JComboBox<EnumWrapper<Status>>();
		player = new JTextField();
		playerStatus = new JComboBox<EnumWrapper<Status>>();
		startPoints = new JTextField();
		stopPoints = new JTextField();
		pointsStatus = new JComboBox<EnumWrapper<Status>>();
		startPosition = new PositionField(false);
		stopPosition = new PositionField(false);
		positionStatus = new JComboBox<EnumWrapper<Status>>();
		numberComparator = new NumberComparator();
		popupGoto = new JMenuItem();
		// Null until the first popup or double-click, so actionGoto does nothing before then.
		menuPosition = null;

		final MainFrame mainFrame = getMainFrame();
		JPanel centerPanel = new JPanel(new BorderLayout());
		JPanel controlPanel = new JPanel(new BorderLayout());
		controlPanel.setBorder(BorderFactory.createEmptyBorder(2, 3, 15, 3));

		// Runs before box gets its item listener, so filling it neither switches cards nor touches
		// the sorter, which does not exist yet.
		updateSearchOptions();
		JPanel boxPanel = new JPanel(new GridLayout(2, 1, 0, 0));
		boxPanel.add(searchLabel);
		boxPanel.add(box);
		controlPanel.add(boxPanel, BorderLayout.NORTH);

		// Card names are SearchOption names, so a card is shown straight from the selected option.
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		addCard(SearchOption.alliances, alliance);
		addCard(SearchOption.planets, planet, planetStatus);
		addCard(SearchOption.players, player, playerStatus);
		addCard(SearchOption.points, startPoints, stopPoints, pointsStatus);
		addCard(SearchOption.systems, startPosition, stopPosition, positionStatus);
		// The box is filled by now, with planets selected when nothing was chosen before, so that
		// card shows first.
		cardLayout.show(cardPanel, getSearchOption().name());

		JPanel optionPanel = new JPanel(new BorderLayout());
		optionPanel.add(cardPanel, BorderLayout.NORTH);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getSearchButton(), BorderLayout.NORTH);
		optionPanel.add(panel, BorderLayout.CENTER);
		controlPanel.add(optionPanel, BorderLayout.CENTER);

		box.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only the newly selected option is handled, not the DESELECTED event of the old one.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					@SuppressWarnings("unchecked")
					SearchOption searchOption = ((EnumWrapper<SearchOption>) e.getItem()).getBase();
					cardLayout.show(cardPanel, searchOption.name());
					// Choosing the same option again flips the sort direction of its column.
					sorter.toggleSortOrder(getSortColumn(searchOption));
				}
			}
		});

		panel = new JPanel(new GridLayout(4, 1, 0, 0));
		panel.add(exportSelected);
		panel.add(exportAll);
		panel.add(deleteSelected);
		panel.add(deleteAll);
		controlPanel.add(panel, BorderLayout.SOUTH);
		centerPanel.add(controlPanel, BorderLayout.WEST);

		JTable rowHeader = createRowHeaderTable();
		model = new PlanetTableModel(getDataManager());
		final TableCellRenderer positionRenderer = new PositionRenderer();
		final TableCellRenderer debrisRenderer = new CostTableCellRenderer(getDataManager());
		final TableCellRenderer notesRenderer = new NotesTableCellRenderer();
		table = new TooltipTable(model) {
			private static final long serialVersionUID = 6380935476140912057L;

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Chosen by model column, so the renderers stay with their data when columns are
				// dragged.
				switch (convertColumnIndexToModel(column)) {
				// Model columns 0, 7 and 8 follow PlanetTableModel's column order. getSortColumn,
				// updateSorter, updateTable and the note double-click use the same indices.
				case 0 :
					return positionRenderer;
				case 7 :
					return debrisRenderer;
				case 8 :
					return notesRenderer;
				default :
					return super.getCellRenderer(row, column);
				}
			}
		};
		linkToRowHeader(table);
		// There is no horizontal scrollbar, so the columns are fitted to the visible width and
		// adjustColumnWidth fixes some of them.
		JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// These class defaults cover every column that getCellRenderer does not pick out.
		table.setDefaultRenderer(String.class, new AlternateLineTableCellRenderer());
		table.setDefaultRenderer(Number.class, new PointsRenderer());
		table.setDefaultRenderer(Icon.class, new IconTableCellRenderer());

		sorter = new TableRowSorter<TableModel>();
		// The model is set before updateSorter, because setComparator checks the column index
		// against the model.
		sorter.setModel(model);
		updateSorter();
		table.setRowSorter(sorter);

		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		scrollPane.setRowHeaderView(rowHeader);
		scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, rowHeader.getTableHeader());
		centerPanel.add(scrollPane, BorderLayout.CENTER);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Only the final event of a drag or multi-selection changes the buttons.
				if (!e.getValueIsAdjusting()) {
					boolean enable = table.getSelectedRowCount() > 0;
					deleteSelected.setEnabled(enable);
					exportSelected.setEnabled(enable);
				}
			}
		});

		deleteAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Null stands for every row, see actionDelete.
				actionDelete(null);
			}
		});
		deleteSelected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// These are model rows, so the planets deleted are the ones seen selected,
				// whatever the sort order.
				actionDelete(getSelectedModelRows());
			}
		});
		exportSelected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionExport(model.getExportRows(getSelectedModelRows()));
			}
		});
		exportAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionExport(model.getExportRows());
			}
		});
		popupGoto.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionGoto();
			}
		});

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				showPopup(event);
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				// Popup triggers come on press on some platforms and on release on others.
				showPopup(event);
			}

			@Override
			public void mouseClicked(MouseEvent event) {
				// Triple and further clicks count as well.
				if (event.getClickCount() >= 2) {
					// Kept so actionGoto in the else branch finds the clicked row.
					menuPosition = event.getPoint();
					int viewRow = table.rowAtPoint(menuPosition);
					int modelColumn = table.convertColumnIndexToModel(table.columnAtPoint(menuPosition));
					// Model column 8 holds the notes, so a double-click there edits the note
					// instead of opening the galaxy view.
					if (viewRow >= 0 && modelColumn == 8) {
						int modelRow = table.convertRowIndexToModel(viewRow);
						NoteBox<Planet> noteBox = new NoteBox<>(mainFrame, model.getRow(modelRow));
						mainFrame.showModalBox(noteBox);
						// The box is modal, so this runs after it closed and shows the edited note.
						model.fireTableCellUpdated(modelRow, modelColumn);
					} else {
						actionGoto();
					}
				}
			}
		});

		return centerPanel;
	}

	/**
	 * Adds the card of one search option; empty labels pad it to three rows.
	 */
	private void addCard(SearchOption option, JComponent... fields) {
		// Three rows for every card give each field the same height, whichever option is shown.
		JPanel panel = new JPanel(new GridLayout(3, 1));
		for (JComponent field : fields) {
			panel.add(field);
		}
		for (int i = fields.length; i < 3; i++) {
			panel.add(new JLabel());
		}
		// The card is named after the option, which is the name that createCenterPanel and the
		// item listener show.
		cardPanel.add(panel, option.name());
	}

	/**
	 * Model column sorted when the option is chosen: alliance, planet, owner, points or position.
	 */
	private static int getSortColumn(SearchOption option) {
		switch (option) {
		case alliances :
			return 4;
		case planets :
			return 1;
		case players :
			return 3;
		case points :
			return 5;
		default :
			return 0;
		}
	}

	private SearchOption getSearchOption() {
		EnumWrapper<SearchOption> item = box.getItemAt(box.getSelectedIndex());
		// Before the box is filled no item is selected, so planets is the default.
		return item != null ? item.getBase() : SearchOption.planets;
	}

	/**
	 * The selected status; Status.none (the first entry) means any status.
	 */
	private static Status getStatus(JComboBox<EnumWrapper<Status>> statusBox) {
		EnumWrapper<Status> item = statusBox.getItemAt(statusBox.getSelectedIndex());
		return item != null ? item.getBase() : Status.none;
	}

	/**
	 * Selected view rows converted to model rows, as the sorter may order them differently.
	 */
	private int[] getSelectedModelRows() {
		int[] rows = table.getSelectedRows();
		int[] modelRows = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			modelRows[i] = table.convertRowIndexToModel(rows[i]);
		}
		return modelRows;
	}

	/**
	 * Deletes the given model rows, or all rows for null, with their orphaned owners and
	 * alliances, then refreshes the tabs and the galaxy view.
	 */
	private void actionDelete(int[] modelRows) {
		MainFrame mainFrame = getMainFrame();
		// dbOn and dbOff enclose the database work, and dbOff also runs after a caught
		// SQLException.
		mainFrame.dbOn();
		try {
			if (modelRows == null) {
				model.removeAll();
			} else {
				model.removeRows(modelRows);
			}
		} catch (SQLException ex) {
			mainFrame.showErrorInfo(ex);
		}
		mainFrame.dbOff();
		// This also runs after a failed delete, so the views show what is left.
		mainFrame.updatePane();
	}

	/**
	 * Writes the given planets to a file the user picks.
	 */
	private void actionExport(List<Planet> planets) {
		// Cleared first, so planets from an earlier export are not written again.
		exportList.clear();
		exportList.addAll(planets);
		getDataManager().saveData(this);
	}

	private void showPopup(MouseEvent event) {
		if (event.isPopupTrigger()) {
			JPopupMenu popup = new JPopupMenu();
			popup.add(popupGoto);
			popup.pack();
			// Kept so the menu action finds the row that was under the mouse.
			menuPosition = event.getPoint();
			popup.show(table, event.getX(), event.getY());
		}
	}

	/**
	 * Opens the galaxy view at the system of the planet under the last popup or double-click
	 * point; a point outside every row does nothing.
	 */
	protected void actionGoto() {
		// rowAtPoint gives -1 for a point below the last row.
		int viewRow = menuPosition != null ? table.rowAtPoint(menuPosition) : -1;
		if (viewRow >= 0) {
			Planet row = model.getRow(table.convertRowIndexToModel(viewRow));
			// The planet's position is stored as an id, and only its galaxy and system are used
			// here.
			Position position = Position.createFromId(row.getPosition());
			getMainFrame().showGalaxyView(position.getGalaxy(), position.getSystem(), true);
		}
	}

	@Override
	protected void actionSearch() {
		MainFrame mainFrame = getMainFrame();
		DataManager dataManager = getDataManager();
		// Stays null when the search throws, which keeps the current rows below.
		Collection<Planet> result = null;
		mainFrame.dbOn();
		try {
			switch (getSearchOption()) {
			case alliances :
				result = dataManager.findPlanetsByAlliance(alliance.getText());
				break;
			case planets :
				result = dataManager.findPlanetsByNameAndStatus(planet.getText(), getStatus(planetStatus));
				break;
			case players :
				result = dataManager.findPlanetsByPlayerNameAndStatus(player.getText(), getStatus(playerStatus));
				break;
			case points :
				result = dataManager.findPlanetsByPlayerPointsAndStatus(DataManager.parseLongAttribute(startPoints.getText()),
						DataManager.parseLongAttribute(stopPoints.getText()), getStatus(pointsStatus));
				break;
			case systems :
				// The fields hold galaxy and system only; slots 1 and 16 span every planet from the
				// first to the last system.
				result = dataManager.findPlanetsBySystemsAndStatus(startPosition.getPosition(1), stopPosition.getPosition(16),
						getStatus(positionStatus));
				break;
			default :
				break;
			}
		} catch (Exception ex) {
			mainFrame.showErrorInfo(ex);
		}
		mainFrame.dbOff();

		// The table keeps its old rows when the search failed.
		if (result != null) {
			model.setData(result);
		}
	}

	/**
	 * Position and points compare by number; up to three sort keys remain as tie-breakers.
	 */
	private void updateSorter() {
		sorter.setComparator(0, numberComparator);
		sorter.setComparator(5, numberComparator);
		sorter.setMaxSortKeys(3);
	}

	/**
	 * Account switches empty the model; its structure change drops the sorter settings, which are
	 * set again.
	 */
	@Override
	protected void updateTable() {
		if (accountChanged()) {
			model.update();
			updateSorter();
		}
		// Setting the row height also resizes the row header, through the listener added in
		// linkToRowHeader.
		table.setRowHeight(16);
		// Model columns 0, 2, 8 and 5 get fixed widths, and the others share what is left.
		adjustColumnWidth(0, 65);
		adjustColumnWidth(2, 20);
		adjustColumnWidth(8, 20);
		adjustColumnWidth(5, 95);
		// Headers are set again on every update so they follow a change of language.
		updateColumnNames();
	}

	@Override
	protected JTable getTable() {
		return table;
	}

	@Override
	protected void updateLabel() {
		DataManager dataManager = getDataManager();
		if (accountChanged()) {
			// Done only on an account change, because refilling resets the texts and filters the
			// user entered.
			updateSearchOptions();
		}
		searchLabel.setText(dataManager.getI18nText("Search.search"));
		deleteSelected.setText(dataManager.getI18nText("delete"));
		deleteAll.setText(dataManager.getI18nText("deleteAll"));
		exportSelected.setText(dataManager.getI18nText("export"));
		exportAll.setText(dataManager.getI18nText("exportAll"));
		popupGoto.setText(dataManager.getI18nText("Popup.goto"));
		boolean selected = table.getSelectedRowCount() > 0;
		deleteSelected.setEnabled(selected);
		exportSelected.setEnabled(selected);
		deleteAll.setEnabled(true);
		exportAll.setEnabled(true);
	}

	/**
	 * Refills the options (keeping the selected one, planets at first) and the status filters,
	 * resets the fields and sets the position bounds of the active account's flavor.
	 */
	private void updateSearchOptions() {
		DataManager dataManager = getDataManager();
		SearchOption option = getSearchOption();
		// Once the item listener is attached, emptying and refilling the box fires item events
		// that switch cards and toggle the sort.
		box.removeAllItems();
		SearchOption[] options = SearchOption.forPlanets();
		for (SearchOption searchOption : options) {
			box.addItem(new EnumWrapper<SearchOption>(dataManager, searchOption));
		}
		// A new wrapper selects the entry, as EnumWrapper equality follows the wrapped option.
		box.setSelectedItem(new EnumWrapper<SearchOption>(dataManager, option));
		// Shows all options without a scrollbar.
		box.setMaximumRowCount(options.length);

		for (JComboBox<EnumWrapper<Status>> statusBox : List.of(planetStatus, playerStatus, pointsStatus, positionStatus)) {
			statusBox.removeAllItems();
			for (Status status : Status.values()) {
				statusBox.addItem(new EnumWrapper<Status>(dataManager, status));
			}
			// Entry 0 is Status.none, which searches any status.
			statusBox.setSelectedIndex(0);
			statusBox.setMaximumRowCount(statusBox.getItemCount());
		}

		// The wildcard "*" matches every name.
		alliance.setText("*");
		planet.setText("*");
		player.setText("*");
		startPoints.setText("0");
		stopPoints.setText("0");

		for (PositionField field : List.of(startPosition, stopPosition)) {
			// The bounds depend on the flavor and the outpost setting, which is why accountChanged
			// watches both.
			field.setMinGalaxies(Position.getLowerGalaxyBound(dataManager.getFlavor(), dataManager.isOutpost()));
			field.setMaxGalaxies(Position.getUpperGalaxyBound(dataManager.getFlavor(), dataManager.isOutpost()));
			field.setMaxSystems(Position.getUpperSystemBound(dataManager.getFlavor()));
		}
	}

	/**
	 * Returns null without a parser or an active account; otherwise writes exportList into a new
	 * document.
	 */
	@Override
	public Document getData(Parser xmlParser) {
		Document doc = null;
		if (xmlParser != null && getDataManager().getActiveAccount() != null) {
			doc = xmlParser.getDocument();
			getDataManager().createAppRoot(doc);
			getMainFrame().exportPlanets(doc, exportList);
		}
		return doc;
	}

	@Override
	public String getFileName() {
		StringBuilder sb = new StringBuilder();
		// The date comes in DataManager's file format, then a space, then the translated word for
		// planets.
		sb.append(DataManager.getFileFormat().format(new Date())).append(' ');
		sb.append(getDataManager().getI18nText("Planet"));
		return sb.toString();
	}

	/**
	 * Searches the planets of the given position's system with any status.
	 */
	public void setPosition(Position position) {
		// Updates first, so the options and position bounds exist before the fields are filled.
		update();
		// Start and stop hold the same system, so the search covers slots 1 to 16 of that one
		// system.
		startPosition.setPosition(position);
		stopPosition.setPosition(position);
		positionStatus.setSelectedIndex(0);
		search(SearchOption.systems);
	}

	/**
	 * Searches the planets of the given player with any status.
	 */
	public void setPlayer(Player owner) {
		update();
		// A null name gives an empty search text.
		player.setText(escape(owner.getName()));
		playerStatus.setSelectedIndex(0);
		search(SearchOption.players);
	}

	/**
	 * Searches the planets of the given alliance's members.
	 */
	public void setAlliance(Alliance members) {
		update();
		alliance.setText(escape(members.getName()));
		// The alliance card has no status filter, so there is nothing else to reset.
		search(SearchOption.alliances);
	}

	/**
	 * Selects the option and runs its search; the card is shown again in case the option was
	 * already selected and no item event fired.
	 */
	private void search(SearchOption option) {
		// When the option changes, the item listener also toggles the sort of its column.
		box.setSelectedItem(new EnumWrapper<SearchOption>(getDataManager(), option));
		cardLayout.show(cardPanel, option.name());
		actionSearch();
	}

	/**
	 * Escapes the wildcards * and ? so a name is matched literally.
	 */
	private static String escape(String name) {
		// For example, "a*b?" becomes "a\*b\?". Backslashes already in the name stay as they are.
		return name == null ? "" : name.replace("*", "\\*").replace("?", "\\?");
	}
}
