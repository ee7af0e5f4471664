/*
 * Shows spy reports in a sortable table beside a control column where a combo box picks one of
 * four searches: planet name, player name, system range or time range. Each search has its own
 * card of inputs plus a priority filter. actionSearch queries the DataManager and loads the result
 * into the table model. The table lets the user edit priority in place, edit notes or open a
 * report by double-click, and use a popup menu to show a report or jump to its galaxy view. The
 * export buttons fill exportList before handing this pane to saveData, and getData writes that
 * list into an XML document.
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
import belvevan.persistence.Planet;
import belvevan.persistence.SpyReport;
import belvevan.reports.SpyReportView;
import belvevan.table.AlternateLineTableCellRenderer;
import belvevan.table.IconTableCellRenderer;
import belvevan.table.NotesTableCellRenderer;
import belvevan.table.PointsRenderer;
import belvevan.table.PriorityListCellRenderer;
import belvevan.table.PriorityTableCellRenderer;
import belvevan.table.SpyReportTableModel;
import belvevan.table.TooltipTable;

/**
 * Search pane for spy reports that also serves as the source of an XML export through
 * ImportExportPane.
 */
public class SpyReportPane extends SearchPane implements ModulePane, ImportExportPane {

    private static final long serialVersionUID = -2063793108262189275L;
    
    /**
     * The table shows rows in sorted order, so any view row index must go through
     * convertRowIndexToModel before it is used with the model.
     */
    private JTable table;
    private SpyReportTableModel model;
    
    /**
     * Holds the reports chosen by the last export button; it is cleared and refilled just before
     * saveData and read by getData.
     */
    private List<SpyReport> exportList;
    
    private JLabel searchLabel;
    /**
     * Holds EnumWrapper<SearchOption> items, and its selection decides which card is shown and
     * which branch actionSearch takes.
     */
    private JComboBox box;
    
    private JButton deleteSelected;
    private JButton deleteAll;

    private JButton exportSelected;
    private JButton exportAll;

    private JTextField planet;
    /**
     * Every priority combo starts with a "---" entry that means no priority filter; actionSearch
     * then passes null.
     */
    private JComboBox planetPriority;

    private JTextField player;
    private JComboBox playerPriority;
    
    private PositionField startPosition;
    private PositionField stopPosition;
    private JComboBox positionPriority;
    
    private DateTimeField startTime;
    private DateTimeField stopTime;
    private JComboBox timePriority;

    /**
     * The card names are SearchOption names, so the names used in cardPanel.add and
     * cardLayout.show must stay the same.
     */
    private CardLayout cardLayout;
    private JPanel cardPanel;

    private TableRowSorter<TableModel> sorter;
    private PriorityComparator priorityComparator;

	private JMenuItem popupGoto;
	private JMenuItem popupShow;
	/**
	 * Table coordinates of the last popup trigger or double-click, which actionGoto and actionShow
	 * use to find the row; it stays null until then.
	 */
	private Point menuPosition;
    
    public SpyReportPane(MainFrame parent) {
        super(parent);
    }
    
    protected JPanel createCenterPanel() {
        exportList = new ArrayList<>();
        searchLabel = new JLabel();
        box = new JComboBox();
        deleteSelected = new JButton();
        deleteAll = new JButton();
        exportSelected = new JButton();
        exportAll = new JButton();
        planet = new JTextField();
        planetPriority = new JComboBox();
        player = new JTextField();
        playerPriority = new JComboBox();
        startPosition = new PositionField(false);
        stopPosition = new PositionField(false);
        positionPriority = new JComboBox();
        startTime = new DateTimeField();
        stopTime = new DateTimeField();
        timePriority = new JComboBox();
        priorityComparator = new PriorityComparator();
		popupGoto = new JMenuItem();
		popupShow = new JMenuItem();
		menuPosition = null;

        final MainFrame mainFrame = getMainFrame();
        JPanel centerPanel = new JPanel(new BorderLayout());

        JPanel controlPanel = new JPanel(new BorderLayout());
        controlPanel.setBorder(BorderFactory.createEmptyBorder(2, 3, 15, 3));
        
        
        JPanel boxPanel = new JPanel(new GridLayout(2, 1, 0, 0));
        // Fills the combo box before the item listener is attached further down, because adding
        // the first item selects it and the listener would call toggleSortOrder on a sorter that
        // does not exist yet.
        updateSearchOptions();
        boxPanel.add(searchLabel);
        boxPanel.add(box);
        controlPanel.add(boxPanel, BorderLayout.NORTH);
        
        cardLayout = new CardLayout();
        JPanel optionPanel = new JPanel(new BorderLayout());
        cardPanel = new JPanel(cardLayout);
        
        // Every card is three rows high, and the blank label pads the two-input planet and player
        // cards to match the three-input cards.
        JPanel panel = new JPanel(new GridLayout(3, 1));
        panel.add(planet);
        panel.add(planetPriority);
        panel.add(new JLabel());
        cardPanel.add(panel, SearchOption.planets.name());
        
        panel = new JPanel(new GridLayout(3, 1));
        panel.add(player);
        panel.add(playerPriority);
        panel.add(new JLabel());
        cardPanel.add(panel, SearchOption.players.name());

        panel = new JPanel(new GridLayout(3, 1));
        panel.add(startPosition);
        panel.add(stopPosition);
        panel.add(positionPriority);
        cardPanel.add(panel, SearchOption.systems.name());

        panel = new JPanel(new GridLayout(3, 1));
        panel.add(startTime);
        panel.add(stopTime);
        panel.add(timePriority);
        cardPanel.add(panel, SearchOption.time.name());

        optionPanel.add(cardPanel, BorderLayout.NORTH);
        
        panel = new JPanel(new BorderLayout());
        panel.add(getSearchButton(), BorderLayout.NORTH);
        optionPanel.add(panel, BorderLayout.CENTER);
        
        controlPanel.add(optionPanel, BorderLayout.CENTER);
                
        box.addItemListener(new ItemListener() {
            
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one, so reacting only to SELECTED handles each change once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    SearchOption searchOption = ((EnumWrapper<SearchOption>) e.getItem()).getBase();
                    cardLayout.show(cardPanel, searchOption.name());
                    switch (searchOption) {
                    case planets :
                    case systems :
                        // toggleSortOrder makes the column the primary ascending key, or reverses
                        // it if it already leads, so choosing the same search again flips the
                        // direction.
                        sorter.toggleSortOrder(1);
                        break;
                    case time :
                        sorter.toggleSortOrder(0);
                        break;
                    // The players search leaves the current sort unchanged.
                    default :
                        break;
                    }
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
        model = new SpyReportTableModel(getDataManager());
        TableCellRenderer priorityRenderer = new PriorityTableCellRenderer();
        TableCellRenderer notesRenderer = new NotesTableCellRenderer();
        
        
        // The "---" entry lets the cell editor offer a choice of no priority alongside the real
        // values.
        JComboBox editor = new JComboBox();
        editor.addItem("---");
        for (Priority priority : Priority.values()) {
            editor.addItem(priority);
        }
        editor.setRenderer(new PriorityListCellRenderer());
        final TableCellEditor priorityEditor = new DefaultCellEditor(editor);
        
        table = new TooltipTable(model) {
			private static final long serialVersionUID = -8499738896262825180L;

			@Override
            public TableCellEditor getCellEditor(int row, int column) {
                TableCellEditor rv = super.getCellEditor();
                // The view column is mapped to the model column so the priority editor stays on
                // model column 4 even after the user reorders columns.
                int modelColumn = convertColumnIndexToModel(column);
                switch (modelColumn) {
                case 4 :
                    rv = priorityEditor;
                    break;
                default :
                    break;
                }
                return rv;
            }

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                TableCellRenderer rv = super.getCellRenderer(row, column);
                int modelColumn = convertColumnIndexToModel(column);
                // Model column 3 uses the notes renderer and column 4 the priority renderer; every
                // other column falls back to the per-class defaults set below.
                switch (modelColumn) {
                case 3 :
                    rv = notesRenderer;
                    break;
                case 4 :
                    rv = priorityRenderer;
                    break;
                default :
                    break;
                }
                return rv;
            }
            
        };
        linkToRowHeader(table);
        // With no horizontal scrollbar, the columns are squeezed to fit the viewport width.
        JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        table.setDefaultRenderer(String.class, new AlternateLineTableCellRenderer());
        table.setDefaultRenderer(Number.class, new PointsRenderer());
        table.setDefaultRenderer(Icon.class, new IconTableCellRenderer());

        sorter = new TableRowSorter<>();
        sorter.setModel(model);
        // Model column 4 holds priorities, so it gets a dedicated comparator instead of the
        // default ordering.
        sorter.setComparator(4, priorityComparator);
        // Only the three most recent sort keys are kept, and older ones drop off as the user sorts
        // by further columns.
        sorter.setMaxSortKeys(3);
        table.setRowSorter(sorter);
        
        scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        scrollPane.setRowHeaderView(rowHeader);
        scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, rowHeader.getTableHeader());
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events sent while a drag selection is still in progress.
                if (!e.getValueIsAdjusting()) {
                    // The buttons follow whether any row is still selected.
                    boolean enable = table.getSelectedRowCount() > 0;
                    deleteSelected.setEnabled(enable);
                    exportSelected.setEnabled(enable);
                }
            }
        });
        
        deleteAll.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // dbOn and dbOff bracket the database work, and dbOff runs after the catch so it
                // also runs when removal throws SQLException.
                mainFrame.dbOn();
                try {
                    model.removeAll();
                } catch (SQLException ex) {
                    mainFrame.showErrorInfo(ex);
                }
                mainFrame.dbOff();
                // Refreshes the pane so the table reflects the deleted rows.
                mainFrame.updatePane();
            }
        });
        
        deleteSelected.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                int[] rows = table.getSelectedRows();
                // The selected view rows are converted because sorting reorders rows; for example,
                // view row 0 may be model row 5.
                int[] modelRows = new int[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    modelRows[i] = table.convertRowIndexToModel(rows[i]);
                }
                mainFrame.dbOn();
                try {
                    model.removeRows(modelRows);
                } catch (SQLException ex) {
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
                for (int i = 0; i < rows.length; i++) {
                    modelRows[i] = table.convertRowIndexToModel(rows[i]);
                }
                // Clearing first keeps reports from an earlier export out of this file.
                exportList.clear();
                exportList.addAll(model.getExportRows(modelRows));
                getDataManager().saveData(SpyReportPane.this);
            }
        });

        exportAll.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                exportList.clear();
                // With no arguments, getExportRows supplies the export rows for the whole model
                // rather than for chosen indices.
                exportList.addAll(model.getExportRows());
                getDataManager().saveData(SpyReportPane.this);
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
                // The popup is checked on both press and release because platforms differ in which
                // event counts as the popup trigger.
                if (event.isPopupTrigger()) {
                    JPopupMenu popup = new JPopupMenu();
                    popup.add(popupShow);
                    popup.add(popupGoto);
                    popup.pack();
                    // Storing the click point lets the menu actions find the row later, after the
                    // popup has closed.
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
                if (event.getClickCount() >= 2) {
                    Point point = new Point(event.getX(), event.getY());
                    int modelColumn = table.convertColumnIndexToModel(table.columnAtPoint(point));
                    int modelRow = table.convertRowIndexToModel(table.rowAtPoint(point));
                    switch (modelColumn) {
                    // The note dialog is modal, so the cell is repainted only after the user
                    // closes it.
                    case 3 :
                        SpyReport report = model.getRow(modelRow);
                        NoteBox<SpyReport> noteBox = new NoteBox<>(mainFrame, report);
                        mainFrame.showModalBox(noteBox);
                        model.fireTableCellUpdated(modelRow, modelColumn);
                        break;
                    // Priority cells are left to the in-place editor, so a double-click there does
                    // not open the report.
                    case 4 :
                        break;
                    default :
                        // On any other column, a double-click opens the report exactly as the Show
                        // menu entry does, by setting menuPosition first.
                        menuPosition = new Point(event.getX(), event.getY());
                        actionShow();
                    }
                }
            }
        });

        planetPriority.setRenderer(new PriorityListCellRenderer());
        playerPriority.setRenderer(new PriorityListCellRenderer());
        timePriority.setRenderer(new PriorityListCellRenderer());
        positionPriority.setRenderer(new PriorityListCellRenderer());

        return centerPanel;
    }
    
    protected void actionGoto() {
        int viewRow = table.rowAtPoint(menuPosition);
        // rowAtPoint yields -1 outside of any row, which the sorter cannot convert
        int modelRow = viewRow >= 0 ? table.convertRowIndexToModel(viewRow) : -1;
        if (modelRow >= 0) {
            SpyReport report = model.getRow(modelRow);
            // The report's position id is decoded into a Position so its galaxy and system can be
            // passed to the galaxy view.
            Position position = Position.createFromId(report.getPosition());
            getMainFrame().showGalaxyView(position.getGalaxy(), position.getSystem(), true);
        }
    }
    
    protected void actionShow() {
        // Uses the point saved by the popup or double-click, and does nothing when that point lies
        // below the last row.
        int viewRow = table.rowAtPoint(menuPosition);
        int modelRow = viewRow >= 0 ? table.convertRowIndexToModel(viewRow) : -1;
        if (modelRow >= 0) {
            SpyReport report = model.getRow(modelRow);
            SpyReportView spyReportViewer = new SpyReportView(report, getMainFrame());
            spyReportViewer.setVisible(true);
        }
    }
    
    @SuppressWarnings("unchecked")
    protected void actionSearch() {
        MainFrame mainFrame = getMainFrame();
        DataManager dataManager = getDataManager();
        SearchOption searchOption = ((EnumWrapper<SearchOption>) box.getSelectedItem()).getBase();
        Priority priority = null;
        Collection<SpyReport> result = null;
        mainFrame.dbOn();
        try {
            switch (searchOption) {
            case planets :
                // Priority stays null when "---" is selected, which reaches the DataManager query
                // as no priority filter.
                if (planetPriority.getSelectedItem() instanceof Priority) {
                    priority = (Priority) planetPriority.getSelectedItem();
                }
                result = dataManager.findSpyReportsByPlanetAndPriority(planet.getText(), priority);
                break;
            case systems :
                if (positionPriority.getSelectedItem() instanceof Priority) {
                    priority = (Priority) positionPriority.getSelectedItem();
                }
                result = dataManager.findSpyReportsBySystemsAndPriority(startPosition.getPosition(1), stopPosition.getPosition(16), priority);
                break;
            case time :
                if (timePriority.getSelectedItem() instanceof Priority) {
                    priority = (Priority) timePriority.getSelectedItem();
                }
                // The date fields become epoch milliseconds for the time-range query.
                result = dataManager.findSpyReportsByTimeAndPriority(startTime.getDate().getTime(), stopTime.getDate().getTime(), priority);
                break;
            case players :
                if (playerPriority.getSelectedItem() instanceof Priority) {
                    priority = (Priority) playerPriority.getSelectedItem();
                }
                result = dataManager.findSpyReportsByPlayerAndPriority(player.getText(), priority);
                break;
            default :
                break;
            }
        } catch (Exception ex) {
            mainFrame.showErrorInfo(ex);
        }
        // dbOff sits after the catch so it also runs when the query throws an Exception.
        mainFrame.dbOff();

        // A null result, from an error or from the default branch, keeps the previous rows, while
        // an empty collection clears the table.
        if (result != null) {
            model.setData(result);
        }
    }
    
    protected void updateTable() {
        // After an account switch the model reloads, and the priority comparator and sort-key
        // limit are set again for column 4.
        if (accountChanged()) {
            model.update();
            sorter.setComparator(4, priorityComparator);
            sorter.setMaxSortKeys(3);
        }
        table.setRowHeight(16);
        int width = 20;
        // Columns 2, 3 and 4 are given a width of 20 through the inherited adjustColumnWidth.
        adjustColumnWidth(4, width);
        adjustColumnWidth(3, width);
        adjustColumnWidth(2, width);
        updateColumnNames();
    }
    
    protected JTable getTable() {
        return table;
    }

    protected void updateLabel() {
        DataManager dataManager = getDataManager();
        if (accountChanged()) {
            // Search options depend on the account's settings, so they are rebuilt only when the
            // account has changed.
            updateSearchOptions();
        }
        searchLabel.setText(dataManager.getI18nText("Search.search"));
        deleteSelected.setText(dataManager.getI18nText("delete"));
        deleteAll.setText(dataManager.getI18nText("deleteAll"));
        exportSelected.setText(dataManager.getI18nText("export"));
        exportAll.setText(dataManager.getI18nText("exportAll"));
        popupGoto.setText(dataManager.getI18nText("Popup.goto"));
        popupShow.setText(dataManager.getI18nText("Popup.show"));
        // Selection-dependent buttons start disabled, and the selection listener enables them once
        // rows are selected.
        deleteSelected.setEnabled(false);
        deleteAll.setEnabled(true);
        exportSelected.setEnabled(false);
        exportAll.setEnabled(true);
    }
    
    @SuppressWarnings("unchecked")
    private void updateSearchOptions() {
        DataManager dataManager = getDataManager();
        // Remembers the current search before the box is cleared; on the first call the box is
        // empty and planets is used.
        Object selectedItem = box.getSelectedItem();
        SearchOption option = SearchOption.planets;
        if (selectedItem != null) {
            option = ((EnumWrapper<SearchOption>) selectedItem).getBase(); 
        }
        box.removeAllItems();
        SearchOption[] options = SearchOption.forSpyReports();
        for (SearchOption searchOption : options) {
            box.addItem(new EnumWrapper<>(dataManager, searchOption));
        }
        // Reselects with a newly built wrapper, so the old choice is restored only if EnumWrapper
        // equality compares the wrapped option.
        box.setSelectedItem(new EnumWrapper<>(dataManager, option));
        // The dropdown is sized to show every option without scrolling.
        box.setMaximumRowCount(options.length);

        planetPriority.removeAllItems();
        playerPriority.removeAllItems();
        positionPriority.removeAllItems();
        timePriority.removeAllItems();

        Priority[] priorities = Priority.values();
        // "---" must stay at index 0, because setPlanet selects index 0 to mean no priority
        // filter.
        planetPriority.addItem("---");
        playerPriority.addItem("---");
        positionPriority.addItem("---");
        timePriority.addItem("---");
        for (Priority priority : priorities) {
            planetPriority.addItem(priority);
            playerPriority.addItem(priority);
            positionPriority.addItem(priority);
            timePriority.addItem(priority);
        }
        
        // Each rebuild also resets both name filters to "*".
        planet.setText("*");
        player.setText("*");

        // Galaxy and system bounds come from the account's flavor and outpost flag, so both
        // position fields accept the same range.
        startPosition.setMinGalaxies(Position.getLowerGalaxyBound(dataManager.getFlavor(), dataManager.isOutpost()));
        startPosition.setMaxGalaxies(Position.getUpperGalaxyBound(dataManager.getFlavor(), dataManager.isOutpost()));
        startPosition.setMaxSystems(Position.getUpperSystemBound(dataManager.getFlavor()));
        
        stopPosition.setMinGalaxies(Position.getLowerGalaxyBound(dataManager.getFlavor(), dataManager.isOutpost()));
        stopPosition.setMaxGalaxies(Position.getUpperGalaxyBound(dataManager.getFlavor(), dataManager.isOutpost()));
        stopPosition.setMaxSystems(Position.getUpperSystemBound(dataManager.getFlavor()));

    }

    /**
     * Returns null when there is no parser or no active account; otherwise it creates the
     * application root first and then adds exportList to the document.
     */
    public Document getData(Parser xmlParser) {
        Document doc = null;
        if ((xmlParser != null) && (getDataManager().getActiveAccount() != null)) {
            doc = xmlParser.getDocument();
            getDataManager().createAppRoot(doc);
            getMainFrame().exportSpyReports(doc, exportList);
        }
        return doc;
    }

    public String getFileName() {
        StringBuilder sb = new StringBuilder();
        // The file name is the current time in DataManager's file format, then a space, then the
        // localized spy report title.
        sb.append(DataManager.getFileFormat().format(new Date())).append(' ');
        sb.append(getDataManager().getI18nText("SpyReport.spyreport"));
        return sb.toString();
    }
    
    public void setPlanet(Planet planet) {
        update();
        Position position = Position.createFromId(planet.getPosition());
        // Setting start and stop to the same position narrows the system search to the planet's
        // single system.
        startPosition.setPosition(position);
        stopPosition.setPosition(position);
        // Index 0 is the "---" entry, so the search ignores priority.
        positionPriority.setSelectedIndex(0);
        box.setSelectedItem(new EnumWrapper<>(getDataManager(), SearchOption.systems));
        // When systems is already selected, setSelectedItem fires no item event, so the card is
        // shown here directly.
        cardLayout.show(cardPanel, SearchOption.systems.name());
        actionSearch();
    }
}
