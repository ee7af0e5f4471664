/*
 * Provides a searchable table of battle reports. The left column picks one of four search modes,
 * each with its own card of inputs and a priority filter, and the sortable table on the right
 * shows the result. actionSearch reads the visible card, queries the DataManager between dbOn and
 * dbOff, and hands the result to the table model. The delete buttons go through the model and then
 * refresh the main frame, while the export buttons fill exportList and call saveData. The popup
 * and double-click actions depend on menuPosition being set before actionShow or actionGoto runs.
 */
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
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.w3c.dom.Document;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.Parser;
import belvevan.components.DateTimeField;
import belvevan.components.EnumWrapper;
import belvevan.components.ImportExportPane;
import belvevan.components.ModulePane;
import belvevan.components.NoteBox;
import belvevan.components.Position;
import belvevan.components.PositionField;
import belvevan.components.Priority;
import belvevan.components.PriorityComparator;
import belvevan.components.SearchOption;
import belvevan.persistence.BattleReport;
import belvevan.persistence.Planet;
import belvevan.reports.BattleReportView;
import belvevan.table.AlternateLineTableCellRenderer;
import belvevan.table.BattleReportTableModel;
import belvevan.table.IconTableCellRenderer;
import belvevan.table.NotesTableCellRenderer;
import belvevan.table.PointsRenderer;
import belvevan.table.PriorityListCellRenderer;
import belvevan.table.PriorityTableCellRenderer;
import belvevan.table.TooltipTable;

/**
 * The ImportExportPane side of this pane is served by getData, getExtension and getFileName, which
 * read exportList and the DataManager.
 */
public class BattleReportPane extends SearchPane implements ModulePane, ImportExportPane {
	private static final long serialVersionUID = -2063793108262189275L;
	
	private JTable table;
	private BattleReportTableModel model;
	/**
	 * Reports queued for the next export. Each export button clears and refills it just before
	 * saving, and getData writes whatever it holds at that moment.
	 */
	private List<BattleReport> exportList;
	
	private JLabel searchLabel;
	private JComboBox box;
	private JButton deleteSelected;
	private JButton deleteAll;
	private JButton exportSelected;
	private JButton exportAll;
	
	private PositionField startPosition;
	private PositionField stopPosition;
	private JComboBox positionPriority;
	
	private DateTimeField startTime;
	private DateTimeField stopTime;
	private JComboBox timePriority;
	
	private JTextField attacker;
	private JComboBox attackerPriority;
	private JTextField defender;
	private JComboBox defenderPriority;
	
	private CardLayout cardLayout;
	private JPanel cardPanel;
	
	private TableRowSorter<TableModel> sorter;
	private PriorityComparator priorityComparator;
	
	private JMenuItem popupGoto;
	private JMenuItem popupShow;
	/**
	 * Table-relative point of the last popup trigger or double click. actionShow and actionGoto
	 * find their row from it, and it stays null until the first such event.
	 */
	private Point menuPosition;
	
	public BattleReportPane(MainFrame parent) {
		super(parent);
	}

	@Override
	protected JPanel createCenterPanel() {
		// exportList and every widget are created before the updateSearchOptions call below,
		// because that call fills the combo boxes and sets the limits on the position fields.
		exportList = new ArrayList<BattleReport>();
		
		searchLabel = new JLabel();
		box = new JComboBox();
		
		deleteSelected = new JButton();
		deleteAll = new JButton();
		exportSelected = new JButton();
		exportAll = new JButton();
		
		startPosition = new PositionField(false);
		stopPosition = new PositionField(false);
		positionPriority = new JComboBox();
		startTime = new DateTimeField();
		stopTime = new DateTimeField();
		timePriority = new JComboBox();
		attacker = new JTextField();
		attackerPriority = new JComboBox();
		defender = new JTextField();
		defenderPriority = new JComboBox();
		
		priorityComparator = new PriorityComparator();
		
		popupGoto = new JMenuItem();
		popupShow = new JMenuItem();		
		menuPosition = null;
		
		// This first model and sorter exist so that updateSearchOptions can toggle a sort order.
		// Both are replaced further down, before the table is built.
		model = new BattleReportTableModel(getDataManager());
		sorter = new TableRowSorter<TableModel>();		
		sorter.setModel(model);
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		JPanel controlPanel = new JPanel(new BorderLayout());
		controlPanel.setBorder(BorderFactory.createEmptyBorder(2, 3, 15, 3));
		
		JPanel boxPanel = new JPanel(new GridLayout(2, 1, 0, 0));
		// The item listener on box is registered later, so the selection made here does not switch
		// cards. CardLayout starts on the first card added, the systems card.
		updateSearchOptions();
		boxPanel.add(searchLabel);
		boxPanel.add(box);
		controlPanel.add(boxPanel, BorderLayout.NORTH);		
		
		cardLayout = new CardLayout();
		JPanel optionPanel = new JPanel(new BorderLayout());
		cardPanel = new JPanel(cardLayout);
		JPanel panel = new JPanel(new GridLayout(3, 1));
		panel.add(startPosition);
		panel.add(stopPosition);
		panel.add(positionPriority);
		// Each card is registered under its SearchOption name, so the item listener and setPlanet
		// can show it by that same name.
		cardPanel.add(panel, SearchOption.systems.name());
				
		panel = new JPanel(new GridLayout(3, 1));
		panel.add(startTime);
		panel.add(stopTime);
		panel.add(timePriority);
		cardPanel.add(panel, SearchOption.time.name());
		
		panel = new JPanel(new GridLayout(3, 1));
		panel.add(attacker);
		panel.add(attackerPriority);
		// An empty label pads the two-input cards to the same three-row grid as the other cards.
		panel.add(new JLabel());
		cardPanel.add(panel, SearchOption.attacker.name());
		
		panel = new JPanel(new GridLayout(3, 1));
		panel.add(defender);
		panel.add(defenderPriority);
		panel.add(new JLabel());
		cardPanel.add(panel, SearchOption.defender.name());
		
		optionPanel.add(cardPanel, BorderLayout.NORTH);
		
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(getSearchButton(), BorderLayout.NORTH);
		optionPanel.add(buttonPanel, BorderLayout.CENTER);
		
		controlPanel.add(optionPanel, BorderLayout.CENTER);
		
		box.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events act. JComboBox also fires DESELECTED for the previously
				// chosen item on every change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					SearchOption searchOption = ((EnumWrapper<SearchOption>)e.getItem()).getBase();	
					cardLayout.show(cardPanel, searchOption.name());
					
					// Each mode sorts by its matching model column, for example time sorts by
					// column 0. toggleSortOrder makes that column the primary key in ascending
					// order, or flips its direction if it already is the primary key.
					switch (searchOption) {
						case attacker:
							sorter.toggleSortOrder(3);
							break;
						case defender:
							sorter.toggleSortOrder(4);
							break;
						case systems:
							sorter.toggleSortOrder(1);
							break;
						case time:
							sorter.toggleSortOrder(0);
							break;
					}					
				}			
			}
		});
		
		buttonPanel = new JPanel(new GridLayout(4, 1, 0, 0));	
		buttonPanel.add(exportSelected);
		buttonPanel.add(exportAll);
		buttonPanel.add(deleteSelected);
		buttonPanel.add(deleteAll);
		
		controlPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		centerPanel.add(controlPanel, BorderLayout.WEST);
		
		JTable rowHeader = createRowHeaderTable();
		// This replaces the model made above. The table, the sorter built below and all of the
		// listeners use this instance.
		model = new BattleReportTableModel(getDataManager());		
		
		TableCellRenderer priorityRenderer = new PriorityTableCellRenderer();
		TableCellRenderer notesRenderer = new NotesTableCellRenderer();
		
		// The priority cell editor lists '---' ahead of every Priority value, which matches the
		// entries the search filters offer.
		JComboBox<Object> editor = new JComboBox<Object>();		
		editor.addItem("---");
		for (Priority priority : Priority.values())
			editor.addItem(priority);
		editor.setRenderer(new PriorityListCellRenderer());
				
		final TableCellEditor priorityEditor = new DefaultCellEditor(editor);
		
		table = new TooltipTable(model) {
			private static final long serialVersionUID = -8499738896262825180L;	
			
			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				// Model column 6 gets the priority combo editor and every other column keeps what
				// the superclass returns. Columns are matched by model index, so the mapping still
				// holds if the view columns are reordered.
				TableCellEditor rv = super.getCellEditor();
				int modelColumn = convertColumnIndexToModel(column);
				
				switch (modelColumn) {
					case 6:
						rv = priorityEditor;
						break;
				}
				
				return rv;
			}
			
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Renderers are also chosen by model column: 5 uses the notes renderer and 6 the
				// priority renderer. The remaining columns fall back to the class-based defaults
				// set below.
				TableCellRenderer rv = super.getCellRenderer(row, column);
				int modelColumn = convertColumnIndexToModel(column);
				
				switch (modelColumn) {
					case 5:
						rv = notesRenderer;
						break;						
					case 6:
						rv = priorityRenderer;
						break;
				}
				
				return rv;
			}			
		};
		
		linkToRowHeader(table);		
		
		JScrollPane scrollPane = new JScrollPane(table,
        						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		// These defaults apply to any column whose model class matches and that the override above
		// leaves alone.
		table.setDefaultRenderer(String.class, new AlternateLineTableCellRenderer());
		table.setDefaultRenderer(Number.class, new PointsRenderer());
		table.setDefaultRenderer(Icon.class, new IconTableCellRenderer());
		
		sorter = new TableRowSorter<TableModel>();
		sorter.setModel(model);
		// The sorter is rebuilt for the final model. Column 6 sorts with PriorityComparator, and
		// at most three sort keys are kept, so older keys drop off as new ones are toggled.
		sorter.setComparator(6, priorityComparator);	
		sorter.setMaxSortKeys(3);		
		table.setRowSorter(sorter);
		
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        scrollPane.setRowHeaderView(rowHeader);        
        scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,
        										rowHeader.getTableHeader());
        
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {				
				// While the user drags, selection changes arrive in bursts, and only the final
				// event updates the buttons.
				if (!e.getValueIsAdjusting()) {	
					// The buttons follow whether any row is still selected.
					boolean enable = (table.getSelectedRowCount() > 0);					
					deleteSelected.setEnabled(enable);
					exportSelected.setEnabled(enable);
				}
			}
        });
        
        deleteAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrame mainFrame = getMainFrame();
				
				// Each database action is wrapped in dbOn and dbOff. dbOff sits after the catch,
				// so a failed delete still reaches it, and updatePane refreshes the frame either
				// way.
				mainFrame.dbOn();
				try {
					model.removeAll();
				}
				catch (SQLException ex) {
					mainFrame.showErrorInfo(ex);
				}
				mainFrame.dbOff();
				
				mainFrame.updatePane();
			}        	
        });
        
        deleteSelected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrame mainFrame = getMainFrame();
				// getSelectedRows returns view indices. They are converted to model indices
				// because sorting reorders the view, so view row 0 may be model row 7 after a
				// sort.
				int[] rows = table.getSelectedRows();
				int[] modelRows = new int[rows.length];
				
				for (int i = 0; i < rows.length; ++i)
					modelRows[i] = table.convertRowIndexToModel(rows[i]);
				
				mainFrame.dbOn();
				try {
					model.removeRows(modelRows);
				}
				catch (SQLException ex) {
					mainFrame.showErrorInfo(ex);
				}
				mainFrame.dbOff();
				
				mainFrame.updatePane();
			}        	
        });
        
        exportSelected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] rows = table.getSelectedRows();
				int[] modelRows = new int[rows.length];
				
				for (int i = 0; i < rows.length; ++i)
					modelRows[i] = table.convertRowIndexToModel(rows[i]);
				
				// The list is cleared first, so the save holds only the current selection and
				// nothing left over from an earlier export.
				exportList.clear();
				exportList.addAll(model.getExportRows(modelRows));
				
				// This pane is handed to saveData as the ImportExportPane, and its getData writes
				// the contents of exportList.
				getDataManager().saveData(BattleReportPane.this);
			}        	
        });
        
        exportAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportList.clear();				
				exportList.addAll(model.getExportRows());
				
				getDataManager().saveData(BattleReportPane.this);
			}
        });
        
        popupGoto.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionGoto();
			}        	
        });
        
        popupShow.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionShow();
			}        	
        });
        
        table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {											
				// isPopupTrigger is checked on both press and release because platforms differ in
				// which of the two events carries the popup trigger.
				if (event.isPopupTrigger()) {
					JPopupMenu popup = new JPopupMenu();		
					
					popup.add(popupShow);
					popup.add(popupGoto);					
					popup.pack();
					
					// The click point is stored so that the menu actions, which fire later, can
					// find the row under it.
					menuPosition = new Point(event.getX(), event.getY());					
					popup.show(table, event.getX(), event.getY());
				}				
			}
			
			@Override
			public void mouseReleased(MouseEvent event) {
				if (event.isPopupTrigger()) {
					JPopupMenu popup = new JPopupMenu();		
					
					popup.add(popupShow);
					popup.add(popupGoto);	
					popup.pack();
					
					menuPosition = new Point(event.getX(), event.getY());					
					popup.show(table, event.getX(), event.getY());
				}
			}
			
			@Override
			public void mouseClicked(MouseEvent event) {
				// A double click on the notes column opens the note box, and on the priority
				// column it does nothing. Anywhere else it opens the report view.
				if (event.getClickCount() >= 2) {
					Point point = new Point(event.getX(), event.getY());
					int modelColumn = table.convertColumnIndexToModel(table.columnAtPoint(point));
					int modelRow = table.convertRowIndexToModel(table.rowAtPoint(point));
					MainFrame mainFrame = getMainFrame();
					BattleReport report;
					
					switch (modelColumn) {
						case 5:
							report = model.getRow(modelRow);
							NoteBox<BattleReport> noteBox = new NoteBox<BattleReport>(mainFrame, report);						
							mainFrame.showModalBox(noteBox);
							
							// The cell is redrawn after the modal box returns, so the table shows
							// the report's current note.
							model.fireTableCellUpdated(modelRow, modelColumn);
							break;
						case 6:
							break;
						default:
							// menuPosition is set here too, because actionShow reads its row from
							// that point.
							menuPosition = new Point(event.getX(), event.getY());
							actionShow();
					}							
				}
			}
        });
        
        attackerPriority.setRenderer(new PriorityListCellRenderer());
        defenderPriority.setRenderer(new PriorityListCellRenderer());
        timePriority.setRenderer(new PriorityListCellRenderer());
        positionPriority.setRenderer(new PriorityListCellRenderer());
        
        return centerPanel;
	}	
	
	/**
	 * menuPosition must be set before this runs. A point outside any row gives -1 and does
	 * nothing.
	 */
	protected void actionGoto() {
		int viewRow = table.rowAtPoint(menuPosition);
		int modelRow = viewRow >= 0 ? table.convertRowIndexToModel(viewRow) : -1;
		
		if (modelRow >= 0) {
			BattleReport report = model.getRow(modelRow);
			// The report's stored position id is decoded into a galaxy and a system for the galaxy
			// view.
			Position position = Position.createFromId(report.getPosition());
			getMainFrame().showGalaxyView(position.getGalaxy(), position.getSystem(), true);
		}
	}
	
	/**
	 * Like actionGoto, this finds the model row under menuPosition and does nothing when no row is
	 * there. Otherwise it opens a BattleReportView window for that report.
	 */
	protected void actionShow() {
		int viewRow = table.rowAtPoint(menuPosition);
		int modelRow = viewRow >= 0 ? table.convertRowIndexToModel(viewRow) : -1;
		
		if (modelRow >= 0) {
			BattleReport report = model.getRow(modelRow);			
			BattleReportView battleReportViewer = new BattleReportView(report, getMainFrame());
			battleReportViewer.setVisible(true);
		}
	}	

	@Override
	protected void actionSearch() {
		MainFrame mainFrame = getMainFrame();
		DataManager dataManager = getDataManager();
		// The selected search option decides which card's inputs are read, and the inputs on the
		// hidden cards are ignored.
		SearchOption searchOption = ((EnumWrapper<SearchOption>)box.getSelectedItem()).getBase();		
		// priority stays null when a filter shows '---', because that is the only entry in those
		// combos that is not a Priority.
		Priority priority = null;
		Collection<BattleReport> result = null;
		
		mainFrame.dbOn();				
		try {
			switch (searchOption) {
				case attacker:
					if (attackerPriority.getSelectedItem() instanceof Priority)
						priority = (Priority)attackerPriority.getSelectedItem();
					
					result = dataManager.findBattleReportsByAttackerAndPriority(
									attacker.getText(), priority);
					break;
				case defender:
					if (defenderPriority.getSelectedItem() instanceof Priority)
						priority = (Priority)defenderPriority.getSelectedItem();
					
					result = dataManager.findBattleReportsByDefenderAndPriority(
									defender.getText(), priority);
					break;				
				case systems:
					if (positionPriority.getSelectedItem() instanceof Priority)
						priority = (Priority)positionPriority.getSelectedItem();

					result = dataManager.findBattleReportsBySystemsAndPriority(
									startPosition.getPosition(1), 
									stopPosition.getPosition(16), priority);
					break;
				case time:
					if (timePriority.getSelectedItem() instanceof Priority)
						priority = (Priority)timePriority.getSelectedItem();
					
					// Both dates are passed as epoch milliseconds from Date.getTime.
					result = dataManager.findBattleReportsByTimeAndPriority(						
									startTime.getDate().getTime(), 
									stopTime.getDate().getTime(), priority);
					break;						
			}
		}
		catch (Exception ex) {
			mainFrame.showErrorInfo(ex);
		}		
		mainFrame.dbOff();
		
		if (result != null)
			model.setData(result);
	}

	@Override
	protected void updateTable() {
		// The same width of 20 is passed for columns 6, 5 and 2.
		int width = 20;
		
		// Account-dependent data is reloaded only when the account has changed. The comparator and
		// the key limit are set again after model.update, matching how the sorter was first
		// configured.
		if (accountChanged()) {	
			model.update();
			sorter.setComparator(6, priorityComparator);	
			sorter.setMaxSortKeys(3);	
		}
		
		table.setRowHeight(16);		
		
		adjustColumnWidth(6, width);
		adjustColumnWidth(5, width);
		adjustColumnWidth(2, width);				
		updateColumnNames();		
	}

	@Override
	protected JTable getTable() {		
		return table;
	}

	@Override
	protected void updateLabel() {		
		DataManager dataManager = getDataManager();
		
		// The search options are rebuilt only on an account change, because updateSearchOptions
		// also resets the name fields and all four priority filters.
		if (accountChanged())
			updateSearchOptions();
	
		searchLabel.setText(dataManager.getI18nText("Search.search"));
		deleteSelected.setText(dataManager.getI18nText("delete"));
		deleteAll.setText(dataManager.getI18nText("deleteAll"));
		exportSelected.setText(dataManager.getI18nText("export"));
		exportAll.setText(dataManager.getI18nText("exportAll"));
		
		popupGoto.setText(dataManager.getI18nText("Popup.goto"));
		popupShow.setText(dataManager.getI18nText("Popup.show"));
		
		// After a refresh nothing is selected, so the buttons that need a selection start disabled
		// until the selection listener enables them.
		deleteSelected.setEnabled(false);
		deleteAll.setEnabled(true);
		exportSelected.setEnabled(false);
		exportAll.setEnabled(true);		
	}
	
	private void updateSearchOptions() {
		DataManager dataManager = getDataManager();
		// The current option is remembered before the list is cleared, so the same mode stays
		// selected after a rebuild. With nothing selected, the default on the next line is used.
		Object selectedItem = box.getSelectedItem();
		SearchOption option = SearchOption.attacker;
		
		if (selectedItem != null)
			option = ((EnumWrapper<SearchOption>)selectedItem).getBase();
		
		box.removeAllItems();		
		SearchOption[] options = SearchOption.forBattleReports();		
		for (SearchOption searchOption : options)
			box.addItem(new EnumWrapper<SearchOption>(dataManager, searchOption));		
		// JComboBox selects this new wrapper only if it equals one of the items just added.
		box.setSelectedItem(new EnumWrapper<SearchOption>(dataManager, option));
		box.setMaximumRowCount(options.length);
		// This sorts by model column 1, the same column the systems option sorts by.
		sorter.toggleSortOrder(1);
		
		attackerPriority.removeAllItems();
		defenderPriority.removeAllItems();
		positionPriority.removeAllItems();
		timePriority.removeAllItems();		
		
		Priority[] priorities = Priority.values();
		
		// '---' goes in first in every filter, so index 0 means no priority filter. setPlanet
		// relies on this when it calls setSelectedIndex(0).
		attackerPriority.addItem("---");
		defenderPriority.addItem("---");
		positionPriority.addItem("---");
		timePriority.addItem("---");
		
		for (Priority priority : priorities) {
			attackerPriority.addItem(priority);
			defenderPriority.addItem(priority);
			positionPriority.addItem(priority);
			timePriority.addItem(priority);
		}
		
		// Both name fields are reset to '*' on every rebuild.
		attacker.setText("*");
		defender.setText("*");
		// Both position fields get the same galaxy and system limits, taken from the account's
		// flavor and outpost setting.
		startPosition.setMinGalaxies(Position.getLowerGalaxyBound(
								dataManager.getFlavor(), dataManager.isOutpost()));
		startPosition.setMaxGalaxies(Position.getUpperGalaxyBound(
								dataManager.getFlavor(), dataManager.isOutpost()));
		startPosition.setMaxSystems(Position.getUpperSystemBound(dataManager.getFlavor()));
		stopPosition.setMinGalaxies(Position.getLowerGalaxyBound(
								dataManager.getFlavor(), dataManager.isOutpost()));
		stopPosition.setMaxGalaxies(Position.getUpperGalaxyBound(
								dataManager.getFlavor(), dataManager.isOutpost()));
		stopPosition.setMaxSystems(Position.getUpperSystemBound(dataManager.getFlavor()));
	}
	
	@Override
	public Document getData(Parser xmlParser) {		
		Document doc = null;
		
		// Without a parser or an active account nothing is built, and null is returned.
		if (xmlParser != null && getDataManager().getActiveAccount() != null) {			
			doc = xmlParser.getDocument();
			getDataManager().createAppRoot(doc);
			getMainFrame().exportBattleReports(doc, exportList);
		}		
		
		return doc;
	}

	@Override
	public String getExtension() {		
		return getDataManager().getExtension();
	}

	@Override
	public String getFileName() {
		StringBuilder sb = new StringBuilder();
		
		// The name is the current date and time in DataManager's file format, then a space, then
		// the localized battle report title.
		sb.append(DataManager.getFileFormat().format(new Date())).append(' ');		
		sb.append(getDataManager().getI18nText("BattleReport.battleReport"));
		
		return sb.toString();
	}
	
	public void setPlanet(Planet planet) {
		update();		
		Position position = Position.createFromId(planet.getPosition());
		startPosition.setPosition(position);		
		stopPosition.setPosition(position);
		// Index 0 is the '---' entry, so the planet search runs without a priority filter.
		positionPriority.setSelectedIndex(0);
		
		// The search is narrowed to the planet's own system, and the systems card is shown
		// explicitly in case the item listener did not fire.
		box.setSelectedItem(new EnumWrapper<SearchOption>(getDataManager(), 
												SearchOption.systems));	
		cardLayout.show(cardPanel, SearchOption.systems.name());
		
		// The search runs at once, with the systems option now selected and both position fields
		// set to the planet.
		actionSearch();
	}

}
