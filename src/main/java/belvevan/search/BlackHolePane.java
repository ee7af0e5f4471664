/*
 * Swing search pane that finds stored black holes by level, by attack status or by a range of
 * systems, shows the results in a sortable table, and deletes or exports rows. createCenterPanel
 * builds the widgets, the table model, the row sorter and all listeners, so the widget fields stay
 * null until it has run. updateOptions fills the combo boxes and position bounds from the
 * DataManager, and updateTable and updateLabel reload the model, sorter, widths and texts after an
 * account change. actionSearch moves finder results into BlackHoleTableModel, and export passes
 * this pane to DataManager.saveData, whose getData reads saveSelected to pick the rows. Each row
 * lookup first converts the view index to a model index, because the sorter reorders the view.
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter.SortKey;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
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
import belvevan.Resources;
import belvevan.components.AttackStatus;
import belvevan.components.BlackHoleLevel;
import belvevan.components.Cost;
import belvevan.components.EnumWrapper;
import belvevan.components.ImportExportPane;
import belvevan.components.ModulePane;
import belvevan.components.NumberComparator;
import belvevan.components.Position;
import belvevan.components.PositionField;
import belvevan.components.SearchOption;
import belvevan.components.Ship;
import belvevan.persistence.BlackHole;
import belvevan.table.AlternateLineTableCellRenderer;
import belvevan.table.AttackStatusListCellRenderer;
import belvevan.table.BlackHoleLevelListCellRenderer;
import belvevan.table.BlackHoleTableCellRenderer;
import belvevan.table.BlackHoleTableModel;
import belvevan.table.CheckBoxTableCellRenderer;
import belvevan.table.FleetTableCellRenderer;
import belvevan.table.PointsRenderer;
import belvevan.table.PositionRenderer;
import belvevan.table.TooltipTable;

/**
 * Search pane for black holes
 */
public class BlackHolePane extends SearchPane implements ImportExportPane, ModulePane {

  private static final long serialVersionUID = 7709964306577830291L;

  /**
   * Set by the export buttons just before saveData is called; getData reads it to export either
   * the selected rows (true) or every row in the model (false).
   */
  private boolean saveSelected;
  private JTable table;
  private BlackHoleTableModel model;
  /**
   * Reorders only the view, so a table row index differs from the model row index once a sort is
   * active.
   */
  private TableRowSorter<TableModel> sorter;
  private JLabel searchLabel;
  private JComboBox<EnumWrapper<SearchOption>> searchBox;
  private JComboBox<EnumWrapper<BlackHoleLevel>> levelBox;
  private JComboBox<EnumWrapper<AttackStatus>> attackedBox;
  private JButton deleteSelected;
  private JButton deleteAll;
  private JButton exportSelected;
  private JButton exportAll;
  private CardLayout cardLayout;
  private JPanel cardPanel;
  private PositionField startPosition;
  private PositionField stopPosition;
  private FleetComparator fleetComparator;
  private NumberComparator numberComparator;
  /**
   * Sort order level/ID, level = primary
   */
  private List<SortKey> sortOrderLevel;
  /**
   * Sort order status/ID, status = primary
   */
  private List<SortKey> sortOrderAttacked;

  /**
   * Creates the black hole pane
   */
  public BlackHolePane(MainFrame parent) {
    super(parent);
  }

  /** @see belvevan.components.ImportExportPane#getFileName() */
  @Override
  public String getFileName() {
    // Builds the name from the current date in the DataManager file format, a space, and the
    // localized "Blackhole" text.
    StringBuilder sb = new StringBuilder();
    sb.append(DataManager.getFileFormat().format(new Date())).append(' ');
    sb.append(getDataManager().getI18nText("Blackhole"));
    return sb.toString();
  }

  /** @see belvevan.components.ImportExportPane#getData(belvevan.Parser) */
  @Override
  public Document getData(Parser xmlParser) {

    // Stays null when there is no parser or no active account, so the caller receives no document.
    Document doc = null;

    if (xmlParser != null && getDataManager().getActiveAccount() != null) {

      List<BlackHole> exportList;
      int[] rows;

      // Selected rows are view indices and are mapped to model indices before the model is asked
      // for them; with rows 0 and 2 selected under a sort, the model may return, for example, rows
      // 5 and 1.
      if (saveSelected) {
        rows = table.getSelectedRows();
        int[] modelRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
          modelRows[i] = table.convertRowIndexToModel(rows[i]);
        }
        exportList = model.getExportRows(modelRows);
      } else {
        exportList = model.getExportRows();
      }

      doc = xmlParser.getDocument();
      // The application root must exist in the document before the main frame writes the black
      // hole entries into it.
      getDataManager().createAppRoot(doc);
      getMainFrame().exportBlackHoles(doc, exportList);
    }
    return doc;
  }

  /** @see belvevan.search.SearchPane#actionSearch() */
  @Override
  protected void actionSearch() {

    MainFrame mainFrame = getMainFrame();
    DataManager dataManager = getDataManager();

    // The cast relies on searchBox holding only EnumWrapper items, which updateOptions guarantees.
    SearchOption searchOption = ((EnumWrapper<SearchOption>)searchBox.getSelectedItem()).getBase();
    Collection<BlackHole> result = null;

    // dbOn and dbOff bracket the database work; because the catch takes every Exception, dbOff is
    // reached even when a finder fails.
    mainFrame.dbOn();

    try {
      switch (searchOption) {
        case level:
          // Finds black holes whose level equals the one chosen in levelBox.
          result =
              dataManager.findBlackHolesByLevel(((EnumWrapper<BlackHoleLevel>)levelBox.getSelectedItem())
                  .getBase());
          break;
        case attackstatus:
          // Finds black holes whose attack status equals the one chosen in attackedBox.
          result =
              dataManager.findBlackHolesByAttackStatus(((EnumWrapper<AttackStatus>)attackedBox.getSelectedItem())
                  .getBase());
          break;
        case systems:
          // Black holes are stored at slot 0, so the start field is read with slot 0 and the stop
          // field with slot 16: the search spans the selected systems from the first to the last.
          result = dataManager.findBlackHolesBySystems(startPosition.getPosition(0), stopPosition.getPosition(16));
          break;
      }
    } catch (Exception ex) {
      // After an error, result stays null, so the table keeps its previous rows.
      mainFrame.showErrorInfo(ex);
    }

    mainFrame.dbOff();

    // A null result, whether from an error or from the finder, leaves the model unchanged rather
    // than clearing it.
    if (result != null) {
      model.setData(result);
    }
  }

  /** @see belvevan.search.SearchPane#getTable() */
  @Override
  protected JTable getTable() {
    return table;
  }

  /** @see belvevan.search.SearchPane#createCenterPanel() */
  @Override
  protected JPanel createCenterPanel() {

    JPanel buttonPanel;
    JPanel optionPanel;
    JPanel boxPanel;
    JPanel centerPanel;
    JPanel controlPanel;
    JPanel panel;
    JScrollPane scrollPane;
    JTable rowHeader;

    TableCellRenderer attackRenderer;
    TableCellRenderer fleetRenderer;
    TableCellRenderer levelRenderer;
    TableCellRenderer numberRenderer;
    TableCellRenderer positionRenderer;

    MainFrame mainFrame = getMainFrame();

    searchLabel = new JLabel();
    searchBox = new JComboBox<EnumWrapper<SearchOption>>();

    deleteSelected = new JButton();
    deleteAll = new JButton();
    exportSelected = new JButton();
    exportAll = new JButton();

    levelBox = new JComboBox<EnumWrapper<BlackHoleLevel>>();
    attackedBox = new JComboBox<EnumWrapper<AttackStatus>>();

    startPosition = new PositionField(false);
    stopPosition = new PositionField(false);

    fleetComparator = new FleetComparator();
    numberComparator = new NumberComparator();
    // Sort keys refer to model column indices: 1 is the level, 2 the attack status and 0 the
    // position.
    sortOrderLevel =
        Arrays.asList(new SortKey(1, SortOrder.ASCENDING), new SortKey(0, SortOrder.ASCENDING));
    sortOrderAttacked =
        Arrays.asList(
            new SortKey(2, SortOrder.ASCENDING),
            new SortKey(0, SortOrder.ASCENDING));

    attackedBox.setRenderer(new AttackStatusListCellRenderer());
    levelBox.setRenderer(new BlackHoleLevelListCellRenderer());

    // updateOptions fills searchBox, levelBox, attackedBox and both position fields, so all of
    // them must be created before this call.
    updateOptions();

    centerPanel = new JPanel(new BorderLayout());

    controlPanel = new JPanel(new BorderLayout());
    controlPanel.setBorder(BorderFactory.createEmptyBorder(2, 3, 15, 3));

    boxPanel = new JPanel(new GridLayout(2, 1, 0, 0));
    boxPanel.add(searchLabel);
    boxPanel.add(searchBox);
    controlPanel.add(boxPanel, BorderLayout.NORTH);

    // Each card is registered under a SearchOption name so the searchBox listener can show it with
    // searchOption.name().
    cardLayout = new CardLayout();
    optionPanel = new JPanel(new BorderLayout());
    cardPanel = new JPanel(cardLayout);

    panel = new JPanel(new BorderLayout());
    panel.add(levelBox, BorderLayout.NORTH);
    cardPanel.add(panel, SearchOption.level.name());

    panel = new JPanel(new BorderLayout());
    panel.add(attackedBox, BorderLayout.NORTH);
    cardPanel.add(panel, SearchOption.attackstatus.name());

    panel = new JPanel(new GridLayout(2, 1));
    panel.add(startPosition);
    panel.add(stopPosition);
    cardPanel.add(panel, SearchOption.systems.name());

    optionPanel.add(cardPanel, BorderLayout.NORTH);
    panel = new JPanel(new BorderLayout());
    panel.add(getSearchButton(), BorderLayout.NORTH);
    optionPanel.add(panel, BorderLayout.CENTER);
    controlPanel.add(optionPanel, BorderLayout.CENTER);

    // Four stacked buttons: the two export buttons, then the two delete buttons.
    buttonPanel = new JPanel(new GridLayout(4, 1, 0, 0));
    buttonPanel.add(exportSelected);
    buttonPanel.add(exportAll);
    buttonPanel.add(deleteSelected);
    buttonPanel.add(deleteAll);
    controlPanel.add(buttonPanel, BorderLayout.SOUTH);

    centerPanel.add(controlPanel, BorderLayout.WEST);

    rowHeader = createRowHeaderTable();
    model = new BlackHoleTableModel(getDataManager());
    attackRenderer =
        new CheckBoxTableCellRenderer(Resources.getIcon("/swords.png"), Resources
            .getIcon("/peace.png"));
    fleetRenderer = new FleetTableCellRenderer();
    levelRenderer = new BlackHoleTableCellRenderer();
    numberRenderer = new PointsRenderer();
    positionRenderer = new PositionRenderer();

    // The renderer is picked by model column, so each renderer stays with its data after the user
    // drags columns: 0 position, 1 level, 2 attack status as sword or peace icon, 3, 5, 6 and 7
    // numbers, and 4 the fleet.
    table = new TooltipTable(model) {

      private static final long serialVersionUID = -2950557937827140931L;

      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {

        TableCellRenderer renderer;

        switch (convertColumnIndexToModel(column)) {

          case 0:
            renderer = positionRenderer;
            break;

          case 1:
            renderer = levelRenderer;
            break;

          case 2:
            renderer = attackRenderer;
            break;

          case 3:
          case 5:
          case 6:
          case 7:
            renderer = numberRenderer;
            break;

          case 4:
            renderer = fleetRenderer;
            break;

          default:
            // Any other column gets a new renderer instance on every call.
            renderer = new AlternateLineTableCellRenderer();
        }
        return renderer;
      }
    };
    linkToRowHeader(table);

    scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // The sorter is attached to the model before updateSorter installs comparators and the initial
    // sort keys.
    sorter = new TableRowSorter<TableModel>();
    sorter.setModel(model);
    table.setRowSorter(sorter);

    updateSorter();

    scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    scrollPane.setRowHeaderView(rowHeader);
    scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, rowHeader.getTableHeader());

    centerPanel.add(scrollPane, BorderLayout.CENTER);

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      @Override
      public void valueChanged(ListSelectionEvent e) {

        boolean enable;

        if (!e.getValueIsAdjusting()) {
          // Only the final event of a selection drag is handled. The selection buttons are
          // enabled while any row is selected.
          enable = table.getSelectedRowCount() > 0;
          deleteSelected.setEnabled(enable);
          exportSelected.setEnabled(enable);
        }
      }
    });

    // A double click opens the galaxy view at the galaxy and system decoded from the clicked row's
    // position id.
    table.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent event) {

        Point point;
        int viewRow;
        int modelRow;
        Position position;

        if (event.getClickCount() >= 2) {
          point = new Point(event.getX(), event.getY());
          viewRow = table.rowAtPoint(point);
          // ignore clicks outside of any row
          if (viewRow >= 0) {
            modelRow = table.convertRowIndexToModel(viewRow);
            position = Position.createFromId(model.getRow(modelRow).getPosition());
            getMainFrame().showGalaxyView(position.getGalaxy(), position.getSystem(), true);
          }
        }
      }
    });

    // Selecting an option shows its card and switches the sort: the level or status order, or for
    // systems a toggle of column 0, which makes it the primary key ascending, or flips its
    // direction if it already leads.
    searchBox.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {

        SearchOption searchOption;

        // A change of selection fires DESELECTED for the old item and SELECTED for the new one;
        // only SELECTED is handled so the work runs once.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          searchOption = ((EnumWrapper<SearchOption>)e.getItem()).getBase();
          cardLayout.show(cardPanel, searchOption.name());
          switch (searchOption) {
            case level:
              sorter.setSortKeys(sortOrderLevel);
              break;
            case attackstatus:
              sorter.setSortKeys(sortOrderAttacked);
              break;
            case systems:
              sorter.toggleSortOrder(0);
              break;
          }
        }
      }
    });

    // Removes every row through the model, which can throw SQLException; the main frame then
    // refreshes the pane whether or not removal succeeded.
    deleteAll.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        mainFrame.dbOn();

        try {
          model.removeAll();
        } catch (SQLException ex) {
          mainFrame.showErrorInfo(ex);
        }

        mainFrame.dbOff();
        mainFrame.updatePane();
      }
    });

    deleteSelected.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        // Selected view rows are converted to model rows before deletion, since the sorter may
        // have reordered them.
        int[] rows = table.getSelectedRows();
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

        // The flag is set before saveData so that getData, reached through this pane as an
        // ImportExportPane, exports only the selected rows.
        saveSelected = true;
        getDataManager().saveData(BlackHolePane.this);
      }
    });

    exportAll.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        // Clearing the flag makes getData export every row the model holds.
        saveSelected = false;
        getDataManager().saveData(BlackHolePane.this);
      }
    });

    return centerPanel;
  }


  /**
   * Installs comparators for the columns that need non-text ordering, caps sorting at three keys
   * and resets to the level order; it runs when the table is built and again after an account
   * change.
   */
  private void updateSorter() {

    // Column 4 holds fleets, ordered by their total cost rather than as text.
    sorter.setComparator(4, fleetComparator);

    // Columns 0, 3, 5, 6 and 7 are ordered numerically.
    sorter.setComparator(0, numberComparator);
    sorter.setComparator(3, numberComparator);
    sorter.setComparator(5, numberComparator);
    sorter.setComparator(6, numberComparator);
    sorter.setComparator(7, numberComparator);

    sorter.setMaxSortKeys(3);
    sorter.setSortKeys(sortOrderLevel);
  }


  /** @see belvevan.search.SearchPane#updateTable() */
  @Override
  protected void updateTable() {

    int width;

    // After an account change, the model reloads its rows and the sorter returns to its default
    // comparators and level order.
    if (accountChanged()) {
      model.update();
      updateSorter();
    }

    // Widths are set in pairs of related columns: 1 and 2 get 45, 3 and 5 get 95, 6 and 7 get 55,
    // and column 0 gets 65; column 4 keeps its size.
    width = 45;
    adjustColumnWidth(1, width);
    adjustColumnWidth(2, width);

    width = 95;
    adjustColumnWidth(3, width);
    adjustColumnWidth(5, width);

    width = 55;
    adjustColumnWidth(6, width);
    adjustColumnWidth(7, width);

    width = 65;
    adjustColumnWidth(0, width);

    updateColumnNames();
  }


  /** @see belvevan.search.SearchPane#updateLabel() */
  @Override
  protected void updateLabel() {

    DataManager dataManager;

    // Options depend on the account's flavor and outpost setting, so they are rebuilt only when
    // the account changed.
    if (accountChanged()) {
      updateOptions();
    }

    dataManager = getDataManager();
    searchLabel.setText(dataManager.getI18nText("Search.search"));

    deleteSelected.setText(dataManager.getI18nText("delete"));
    deleteAll.setText(dataManager.getI18nText("deleteAll"));
    exportSelected.setText(dataManager.getI18nText("export"));
    exportAll.setText(dataManager.getI18nText("exportAll"));

    // The selection buttons start disabled and are turned on by the selection listener once a row
    // is selected; the all-rows buttons stay enabled.
    deleteSelected.setEnabled(false);
    deleteAll.setEnabled(true);
    exportSelected.setEnabled(false);
    exportAll.setEnabled(true);
  }


  private void updateOptions() {

    Object selectedItem;
    SearchOption option;
    DataManager dataManager;

    // Keeps the current option across the rebuild; on the first call the box is empty and the
    // option falls back to level.
    selectedItem = searchBox.getSelectedItem();
    option = SearchOption.level;

    dataManager = getDataManager();
    if (selectedItem != null) {
      option = ((EnumWrapper<SearchOption>)selectedItem).getBase();
    }

    searchBox.removeAllItems();

    SearchOption[] options = SearchOption.forBlackHoles();
    for (SearchOption searchOption : options) {
      searchBox.addItem(new EnumWrapper<SearchOption>(dataManager, searchOption));
    }

    // Reselects the remembered option using a new wrapper built from the same base value.
    searchBox.setSelectedItem(new EnumWrapper<SearchOption>(dataManager, option));
    searchBox.setMaximumRowCount(options.length);

    levelBox.removeAllItems();

    for (BlackHoleLevel level : BlackHoleLevel.values()) {
      levelBox.addItem(new EnumWrapper<BlackHoleLevel>(dataManager, level));
    }

    // Level and attack status boxes always restart at their first entry after a rebuild.
    levelBox.setSelectedIndex(0);
    levelBox.setMaximumRowCount(levelBox.getItemCount());

    attackedBox.removeAllItems();

    for (AttackStatus status : AttackStatus.values()) {
      attackedBox.addItem(new EnumWrapper<AttackStatus>(dataManager, status));
    }

    attackedBox.setSelectedIndex(0);
    attackedBox.setMaximumRowCount(attackedBox.getItemCount());

    // The galaxy range depends on the flavor and outpost flag, the system maximum on the flavor
    // alone; start and stop fields receive identical bounds.
    startPosition.setMinGalaxies(Position.getLowerGalaxyBound(dataManager.getFlavor(), dataManager
        .isOutpost()));
    startPosition.setMaxGalaxies(Position.getUpperGalaxyBound(dataManager.getFlavor(), dataManager
        .isOutpost()));
    startPosition.setMaxSystems(Position.getUpperSystemBound(dataManager.getFlavor()));
    stopPosition.setMinGalaxies(Position.getLowerGalaxyBound(dataManager.getFlavor(), dataManager
        .isOutpost()));
    stopPosition.setMaxGalaxies(Position.getUpperGalaxyBound(dataManager.getFlavor(), dataManager
        .isOutpost()));
    stopPosition.setMaxSystems(Position.getUpperSystemBound(dataManager.getFlavor()));
  }

  /**
   * Orders fleets by the total cost of their ships: the same reference compares equal, null sorts
   * before any fleet, and two fleets are ordered by the compareTo of their summed Cost.
   */
  protected class FleetComparator implements Comparator<Map<Ship, Long>> {

    @Override
    public int compare(Map<Ship, Long> fleet1, Map<Ship, Long> fleet2) {

      if (fleet1 == fleet2) {
        return 0;
      }

      if (fleet1 == null) {
        return -1;
      }

      if (fleet2 == null) {
        return 1;
      }

      return spiceValue(fleet1).compareTo(spiceValue(fleet2));
    }

    /**
     * Adds each ship's cost multiplied by its count into one Cost; for example, three ships of one
     * type and two of another add cost times 3 plus cost times 2.
     */
    private Cost spiceValue(Map<Ship, Long> ships) {

      Cost cost;
      long number;
      Cost shipCost;

      // Starts from a cost of zero in all four components, so an empty fleet sums to zero.
      cost = new Cost(0L, 0L, 0L, 0L);

      for (Map.Entry<Ship, Long> entry : ships.entrySet()) {
        number = entry.getValue();
        shipCost = entry.getKey().getCost().multiply(number);
        cost.add(shipCost);
      }

      return cost;
    }
  }
}
