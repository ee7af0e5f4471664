/*
 * Builds and runs the program's main window: a menu bar, an account chooser with database and
 * connection status buttons, and a vertical split with four summary tabs above the import pane.
 * Menu, button and combo-box listeners lead into the action methods. These change state held by
 * the shared DataManager and then call updatePane, which refreshes the selected tab, the menu
 * enablement and every translated label. The class is also the ImportExportPane for XML exchange:
 * actionExport records the clicked item in exportSource around DataManager.saveData, and getData
 * and getFileName branch on it. Imports read elements by tag and save records through DataManager,
 * committing after each record type. Static parse helpers turn attribute strings into values, with
 * fixed defaults for empty input.
 */
package belvevan;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import belvevan.components.Cost;
import belvevan.components.DataTransferMethod;
import belvevan.components.Flavor;
import belvevan.components.ImportExportPane;
import belvevan.components.LaFStyle;
import belvevan.components.LaFStyle.Family;
import belvevan.components.ModulePane;
import belvevan.components.Priority;
import belvevan.components.Resource;
import belvevan.components.Ship;
import belvevan.components.Status;
import belvevan.components.Version;
import belvevan.datatransfer.DataServer;
import belvevan.galaxy.GalaxyView;
import belvevan.i18n.Language;
import belvevan.imports.ImportPane;
import belvevan.persistence.Account;
import belvevan.persistence.Alliance;
import belvevan.persistence.ApplicationConfiguration;
import belvevan.persistence.BattleReport;
import belvevan.persistence.BlackHole;
import belvevan.persistence.DbInfoBox;
import belvevan.persistence.Note;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;
import belvevan.persistence.SpyReport;
import belvevan.search.BattleReportSummaryPane;
import belvevan.search.BlackHoleSummaryPane;
import belvevan.search.PlanetSummaryPane;
import belvevan.search.SpyReportSummaryPane;
import belvevan.tools.EscapeUtils;

/**
 * It listens to its own component events only to track resizing. As ImportExportPane it is handed
 * to DataManager.readData and saveData, and supplies the file name, extension, directory and
 * document through the overridden methods at the end.
 */
public class MainFrame extends JFrame implements ComponentListener, ImportExportPane {

	private static final long serialVersionUID = -1878874776754387489L;

	/**
	 * Selectors for actionHelp: HELP opens HelpBox, while ABOUT and any other value open AboutBox.
	 */
	protected static final int HELP = 1, ABOUT = 2;

	public static final Color live  = new Color(21, 114, 2, 40);
	/**
	 * Translucent background, alpha 40 of 255, that actionManageServer puts on the connection
	 * button when HTTP transfer is selected but the server reports port 0.
	 */
	public static final Color error = new Color(121, 14, 2, 40);
	/**
	 * Background that resets the connection button. It is read from a fresh JLabel when the class
	 * is initialized, which happens before the constructor installs the configured look and feel.
	 */
	public static final Color neutral;
	static {
		JLabel label = new JLabel();
		neutral = label.getBackground();
	}

	/**
	 * Created first in the constructor. Configuration, accounts, records, commits and translated
	 * text all come through it, so it must exist before any other part is built.
	 */
	private DataManager dataManager;

	/**
	 * Tabbed pane holding the four summary panes; updatePane refreshes whichever one is selected.
	 * It stays null until createCenterPanel runs.
	 */
	private JTabbedPane pane;
	/**
	 * Holds a String placeholder at index 0 followed by Account objects, so its element type is
	 * Object.
	 */
	private JComboBox<Object> accountBox;

	private JMenu jMenuFile;
	private JMenuItem jMenuFileExport;
	private JMenuItem jMenuFileImport;
	private JMenuItem jMenuFileExit;
	private JMenu jMenuSkins;
	/**
	 * Each style mapped to its radio item, in enum declaration order. actionSwitchLaF scans it for
	 * the checked item, and selectStyle looks items up by style.
	 */
	private Map<LaFStyle, JRadioButtonMenuItem> menuSkins = new LinkedHashMap<LaFStyle, JRadioButtonMenuItem>();
	private JMenu jMenuTools;
	private JCheckBoxMenuItem jMenuToolsGalaxy;
	private JMenu jMenuToolsDataTransfer;
	private JCheckBoxMenuItem jMenuToolsDataTransferGrabClipBoard;
	private JCheckBoxMenuItem jMenuToolsDataTransferHttp;
	private JMenuItem jMenuToolsImport;
	private JMenuItem jMenuToolsExport;
	private JMenuItem jMenuToolsExportPlanets;
	private JMenuItem jMenuToolsExportSpies;
	private JMenuItem jMenuToolsExportBattles;
	private JMenuItem jMenuToolsExportBlackHoles;
	private JMenuItem jMenuToolsFonts;
	private JMenuItem jMenuToolsDbInfo;
	private JMenu jMenuHelp;
	private JMenuItem jMenuHelpHelp;
	private JMenuItem jMenuHelpAbout;

	/**
	 * Menu item whose click started the current export. actionExport sets it just before
	 * DataManager.saveData and resets it to null afterwards, so getData and getFileName can tell
	 * the export type only while that call runs.
	 */
	private Object exportSource;

	private JLabel labelAccount;
	private JButton buttonAccount;

	/**
	 * Translation key of each tab mapped to its tab index, filled by createCenterPanel so
	 * updateLabel can retitle the tabs; for example, MainFrame.blackholes maps to 1.
	 */
	private Map<String, Integer> titles = new HashMap<String, Integer>();

	/**
	 * All three receive this frame and are created before the menu, because the
	 * saved-transfer-method switch and updatePane call into them during construction.
	 */
	private final GalaxyView galaxyView;
	private final ImportPane importPane;
	private final DataServer dataServer;

	/**
	 * Status buttons in the north panel. Rollover is disabled so they show only their icon, and
	 * clicking connectionState toggles HTTP transfer.
	 */
	private JButton dbState;
	private JButton connectionState;

	/**
	 * Set only when the user accepts a restart for a change of look-and-feel family; the exit
	 * handler passes it to Main.finish.
	 */
	private boolean restart = false;

	/**
	 * The order of construction matters: DataManager and look and feel first, then the
	 * collaborators, fonts, status buttons, menu, saved transfer method, account row, center
	 * panel, and finally size and galaxy view. Each later step uses fields set by an earlier one.
	 */
	public MainFrame() throws HeadlessException {
		setIconImage(Resources.getIcon("/symbol.png").getImage());
		// Without this mask processWindowEvent would not see window events, since no
		// WindowListener is registered; closing the window depends on it.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		dataManager = new DataManager();
		ApplicationConfiguration configuration = dataManager.getApplicationConfiguration();
		LaFStyle style = dataManager.getCurrentStyle();
		// The look and feel is installed before this frame builds any component, so everything
		// created below picks up its defaults and the plain fonts setLookAndFeel puts in place.
		setLookAndFeel(style);

		dataServer = new DataServer(this);
		importPane = new ImportPane(this);
		galaxyView = new GalaxyView(this);

		UIDefaults uiDefaults = UIManager.getDefaults();
		// Read after setLookAndFeel has put its plain font under Table.font, so DataManager's
		// default font is that plain font.
		Font font = (Font)uiDefaults.get("Table.font");
		dataManager.setDefaultFont(font);
		String fontName = configuration.getFontName();
		// A stored font name overrides the look-and-feel fonts at the stored size; without one,
		// the fonts from setLookAndFeel stay.
		if (fontName != null) {
			font = new Font(fontName, Font.PLAIN, configuration.getFontSize());
			FontBox.updateFont(font);
			// The import pane is in no window yet, so updateFont does not reach it.
			SwingUtilities.updateComponentTreeUI(importPane);
		}
		labelAccount = new JLabel();
		buttonAccount = new JButton();
		dbState = new JButton();
		dbState.setRolloverEnabled(false);
		connectionState = new JButton();
		connectionState.setRolloverEnabled(false);
		// Clicking the status button flips the HTTP menu item and then runs the same handler as
		// the menu, so button and menu stay in step.
		connectionState.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jMenuToolsDataTransferHttp.setSelected(!jMenuToolsDataTransferHttp.isSelected());
				actionManageServer();
			}
		});
		JPanel contentPane = (JPanel) this.getContentPane();

		this.setTitle("SI Archive");
		// The menu must exist before selectStyle and the transfer switch below, which set the
		// check marks of its items.
		this.setJMenuBar(createMenu());

		selectStyle(style);
		// Restores the transfer method saved at exit. The clipboard and http cases call the real
		// action methods, so clipboard grabbing or the server actually starts; off only sets the
		// icon.
		switch (configuration.getTransferMethod()) {
		case clipboard:
			jMenuToolsDataTransferGrabClipBoard.setSelected(true);
			jMenuToolsDataTransferHttp.setSelected(false);
			actionGrabClipBoard();
			break;
		case http:
			jMenuToolsDataTransferGrabClipBoard.setSelected(false);
			jMenuToolsDataTransferHttp.setSelected(true);
			actionManageServer();
			break;
		case off:
			jMenuToolsDataTransferGrabClipBoard.setSelected(false);
			jMenuToolsDataTransferHttp.setSelected(false);
			connectionState.setIcon(Resources.getIcon("/connection-off.png"));
		}

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.setBorder(BorderFactory.createEtchedBorder());
		JPanel accountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel accountRow = new JPanel();
		accountRow.setLayout(new BoxLayout(accountRow, BoxLayout.X_AXIS));
		accountPanel.add(accountRow);
		accountRow.add(labelAccount);
		accountRow.add(Box.createHorizontalStrut(8));
		accountBox = new JComboBox<Object>();
		// Filled before the item listener is attached. The selection changes caused by filling
		// therefore do not reach actionComboBoxChanged and do not activate or clear an account
		// during startup.
		try {
			updateAccounts();
		} catch (SQLException ex) {
			showErrorInfo(ex);
		}
		// From here on, every selection of an account or of the placeholder changes the active
		// account and refreshes the view.
		accountBox.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				actionComboBoxChanged(e);
			}
		});
		accountRow.add(accountBox);
		accountRow.add(Box.createHorizontalStrut(8));
		buttonAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAccount();
			}
		});
		accountRow.add(buttonAccount);
		accountRow.add(Box.createHorizontalGlue());
		northPanel.add(accountPanel, BorderLayout.CENTER);

		// The state buttons sit in a single row at the east edge of the north panel, next to the
		// account row.
		JPanel statePanel = new JPanel(new GridLayout(1, 5, 0, 0));
		statePanel.setBorder(null);
		dbState.setIcon(Resources.getIcon("/db-off.png"));
		statePanel.add(dbState);
		connectionState.setOpaque(true);
		statePanel.add(connectionState);
		northPanel.add(statePanel, BorderLayout.EAST);

		contentPane.add(northPanel, BorderLayout.NORTH);
		// The center panel comes after the menu and the account row, because createCenterPanel
		// ends with updatePane, which enables menu items and sets their texts.
		JPanel centerPanel = createCenterPanel();
		contentPane.add(centerPanel, BorderLayout.CENTER);

		this.setSize(configuration.getMainFrameSize());
		// From now on, componentResized keeps the configuration's frame size in step with the
		// window.
		this.addComponentListener(this);

		// If the galaxy view was open at the last exit, it reopens at galaxy 1, system 1.
		if (configuration.isShowGalaxyView()) {
			showGalaxyView(1, 1, true);
		}
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	/**
	 * Creates every menu field, wires each item to its action method, and returns the bar. Only
	 * the skin items get text here; updateLabel sets all other texts and mnemonics later.
	 */
	protected JMenuBar createMenu() {
		JMenuBar jMenuBar = new JMenuBar();
		jMenuFile = new JMenu();
		jMenuFileExport = new JMenuItem();
		jMenuFileImport = new JMenuItem();
		jMenuFileExit = new JMenuItem();
		jMenuSkins = new JMenu();
		jMenuTools = new JMenu();
		jMenuToolsGalaxy = new JCheckBoxMenuItem();
		jMenuToolsDataTransfer = new JMenu();
		jMenuToolsDataTransferGrabClipBoard = new JCheckBoxMenuItem();
		jMenuToolsDataTransferHttp = new JCheckBoxMenuItem();
		jMenuToolsImport = new JMenuItem();
		jMenuToolsExport = new JMenu();
		jMenuToolsExportPlanets = new JMenuItem();
		jMenuToolsExportSpies = new JMenuItem();
		jMenuToolsExportBattles = new JMenuItem();
		jMenuToolsExportBlackHoles = new JMenuItem();
		jMenuToolsFonts = new JMenuItem();
		jMenuToolsDbInfo = new JMenuItem();
		jMenuHelp = new JMenu();
		jMenuHelpHelp = new JMenuItem();
		jMenuHelpAbout = new JMenuItem();

		// Shortcuts: Ctrl+Q exits, Ctrl+G toggles the galaxy view, Ctrl+B and Ctrl+W switch
		// clipboard and HTTP transfer, F1 opens help and Ctrl+F1 opens the about box.
		jMenuFileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
		jMenuToolsGalaxy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
		jMenuToolsDataTransferGrabClipBoard.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
		jMenuToolsDataTransferHttp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
		jMenuHelpHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		jMenuHelpAbout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_DOWN_MASK));

		// The File and Tools import items both lead to actionImport. Which path the import takes
		// depends on the accounts and the active account, not on the item clicked.
		jMenuFileImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionImport(e);
			}
		});
		jMenuFile.add(jMenuFileImport);
		jMenuFileExport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionExport(e);
			}
		});
		jMenuFile.add(jMenuFileExport);
		jMenuFileExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jMenuFileExit_actionPerformed(e);
			}
		});
		jMenuFile.add(jMenuFileExit);

		// One listener serves all skin items. The ButtonGroup keeps exactly one checked, and
		// actionSwitchLaF reads which one.
		ActionListener laFListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSwitchLaF(e);
			}
		};
		ButtonGroup group = new ButtonGroup();
		// A separator goes in whenever the family changes between consecutive styles. For styles A
		// and B of one family and C of another, the menu shows A, B, a separator, then C.
		Family family = LaFStyle.values()[0].getFamily();
		for (LaFStyle style : LaFStyle.values()) {
			JRadioButtonMenuItem skinItem = new JRadioButtonMenuItem();
			menuSkins.put(style, skinItem);
			skinItem.setText(style.getName());
			skinItem.setMnemonic(style.getMnemonic());
			group.add(skinItem);
			skinItem.addActionListener(laFListener);
			if (family != style.getFamily()) {
				family = style.getFamily();
				jMenuSkins.add(new JSeparator());
			}
			jMenuSkins.add(skinItem);
		}

		jMenuToolsGalaxy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionGalaxyView(e);
			}
		});
		jMenuTools.add(jMenuToolsGalaxy);

		jMenuTools.add(jMenuToolsDataTransfer);
		jMenuToolsDataTransferGrabClipBoard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionGrabClipBoard();
			}
		});
		jMenuToolsDataTransfer.add(jMenuToolsDataTransferGrabClipBoard);
		jMenuToolsDataTransferHttp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionManageServer();
			}
		});
		jMenuToolsDataTransfer.add(jMenuToolsDataTransferHttp);

		jMenuToolsImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionImport(e);
			}
		});
		jMenuTools.add(jMenuToolsImport);

		// One listener for the four per-type export items; getData and getFileName later tell them
		// apart through exportSource.
		ActionListener exportListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionExport(e);
			}
		};
		jMenuToolsExportBattles.addActionListener(exportListener);
		jMenuToolsExportBlackHoles.addActionListener(exportListener);
		jMenuToolsExportPlanets.addActionListener(exportListener);
		jMenuToolsExportSpies.addActionListener(exportListener);
		jMenuToolsExport.add(jMenuToolsExportPlanets);
		jMenuToolsExport.add(jMenuToolsExportBlackHoles);
		jMenuToolsExport.add(jMenuToolsExportSpies);
		jMenuToolsExport.add(jMenuToolsExportBattles);

		jMenuTools.add(jMenuToolsExport);
		// Font and database-info dialogs are opened modally and centered on this frame.
		jMenuToolsFonts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JDialog fonts = new FontBox(MainFrame.this);
				MainFrame.this.showModalBox(fonts);
			}
		});
		jMenuTools.add(jMenuToolsFonts);
		jMenuToolsDbInfo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JDialog dbInfo = new DbInfoBox(MainFrame.this);
				MainFrame.this.showModalBox(dbInfo);
			}
		});
		jMenuTools.add(jMenuToolsDbInfo);
		jMenuHelpHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionHelp(HELP);
			}
		});
		jMenuHelp.add(jMenuHelpHelp);
		jMenuHelpAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionHelp(ABOUT);
			}
		});
		jMenuHelp.add(jMenuHelpAbout);

		jMenuBar.add(jMenuFile);
		jMenuBar.add(jMenuSkins);
		jMenuBar.add(jMenuTools);
		jMenuBar.add(jMenuHelp);
		return jMenuBar;
	}

	/**
	 * Clipboard grabbing and HTTP transfer exclude each other. This always unchecks HTTP and stops
	 * the server, then turns clipboard grabbing on or off to match its own check mark, so
	 * unchecking it turns both methods off.
	 */
	protected void actionGrabClipBoard() {
		if (jMenuToolsDataTransferHttp.isSelected()) {
			jMenuToolsDataTransferHttp.setSelected(false);
		}
		dataServer.stopServer();
		connectionState.setIcon(Resources.getIcon("/connection-off.png"));
		connectionState.setBackground(neutral);
		importPane.setGrabClipboard(jMenuToolsDataTransferGrabClipBoard.isSelected());
	}

	/**
	 * Mirror of actionGrabClipBoard: it turns clipboard grabbing off if needed, then starts or
	 * stops the server to match the HTTP check mark.
	 */
	protected void actionManageServer() {
		if (jMenuToolsDataTransferGrabClipBoard.isSelected()) {
			jMenuToolsDataTransferGrabClipBoard.setSelected(false);
			importPane.setGrabClipboard(jMenuToolsDataTransferGrabClipBoard.isSelected());
		}
		if (jMenuToolsDataTransferHttp.isSelected()) {
			dataServer.startServer();
		} else {
			dataServer.stopServer();
		}
		// Port 0 is read as a server that is not running and shows the off icon. If HTTP is still
		// checked in that case, the error background makes the mismatch visible; otherwise the
		// background returns to neutral.
		connectionState.setIcon(dataServer.getPort() == 0 ? Resources.getIcon("/connection-off.png") : Resources.getIcon("/connection-on.png"));
		if (jMenuToolsDataTransferHttp.isSelected() && dataServer.getPort() == 0) {
			connectionState.setBackground(error);
		} else {
			connectionState.setBackground(neutral);
		}
	}

	/**
	 * Creates one Account per account element, in document order, with its position as index. It
	 * then imports that element's planets, black holes, battle reports and spy reports under it.
	 * Any exception ends the loop, triggers a rollback and shows the error; dbOff runs either way.
	 */
	protected void actionImportDb(NodeList accountList) {
		dbOn();
		try {
			System.out.print("start DB import...");
			long now = System.currentTimeMillis();
			for (int i = 0; i < accountList.getLength(); i++) {
				Element accountNode = (Element)accountList.item(i);
				Account account = new Account();
				account.setName(accountNode.getAttribute(Parser.Attribute_Name));
				account.setLanguage(parseLanguageAttribute(accountNode.getAttribute(Parser.Attribute_Language)));
				account.setFlavor(parseFlavorAttribute(accountNode.getAttribute(Parser.Attribute_Flavor)));
				account.setDefault(parseBooleanAttribute(accountNode.getAttribute(Parser.Attribute_Default)));
				account.setOutpost(parseBooleanAttribute(accountNode.getAttribute(Parser.Attribute_Outpost)));
				account.setIndex(i);
				// The account is saved before its records, because each import step stamps its
				// records with account.getId().
				dataManager.save(account);
				// Passing the account element limits getElementsByTagName to that element's
				// descendants, so records of different accounts are not mixed.
				importPlanets(accountNode, account);
				importBlackHoles(accountNode, account);
				importBattleReports(accountNode, account);
				importSpyReports(accountNode, account);
			}
			System.out.println(" finished: " + (System.currentTimeMillis() - now) + "ms");
			updateAccounts();
			// If nothing is active yet, selecting a default account fires actionComboBoxChanged,
			// which activates it. If several accounts are flagged default, the last one visited
			// stays selected.
			if (dataManager.getActiveAccount() == null) {
				for (Account account : dataManager.getAccounts()) {
					if (account.isDefault()) {
						accountBox.setSelectedItem(account);
					}
				}
			}
		} catch (Exception ex) {
			try {
				dataManager.rollback();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
			showErrorInfo(ex);
		}
		dbOff();
	}

	/**
	 * Writes one account element per stored account, each holding all of that account's planets,
	 * black holes, battle reports and spy reports, into doc, whose root must already exist. An
	 * exception triggers a rollback and the error dialog; the timing line and dbOff follow in both
	 * cases.
	 */
	protected void actionExportDb(Document doc) {
		dbOn();
		System.out.print("start DB export...");
		long now = System.currentTimeMillis();
		try {
			Collection<Account> accounts = dataManager.getAccounts();
			for (Account account : accounts) {
				Element accountNode = createAccountNode(doc, account);
				Long accountId = account.getId();
				exportPlanets(doc, accountNode, dataManager.getPlanets(accountId));
				exportBlackHoles(doc, accountNode, dataManager.getBlackHoles(accountId));
				exportBattleReports(doc, accountNode, dataManager.getBattleReports(accountId));
				exportSpyReports(doc, accountNode, dataManager.getSpyReports(accountId));
			}
		} catch (Exception ex) {
			try {
				dataManager.rollback();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
			showErrorInfo(ex);
		}
		System.out.println(" finished: " + (System.currentTimeMillis() - now) + "ms");
		dbOff();
	}

	protected void actionImport(ActionEvent e) {
		// A null document ends the import without any message or change.
		Document doc = dataManager.readData(this);
		if (doc != null) {
			NodeList accountList = doc.getElementsByTagName(Parser.Tag_Account);
			if (accountList != null) {
				// result starts at 0, the value of JOptionPane.YES_OPTION, so the import proceeds
				// unless a dialog below returns something else.
				int result = 0;
				Version currentVersion = AboutBox.getVersion();
				Version documentVersion = dataManager.getDocumentVersion(doc);
				// Warns only when the document's major version is more than one below the
				// program's. Program 5 with document 3 gives 3 + 1 - 5 = -1 and asks; document 4
				// gives 0 and asks nothing.
				if (documentVersion.getMajor() + 1 - currentVersion.getMajor() < 0) {
		            result = JOptionPane.showConfirmDialog(MainFrame.this, dataManager.getI18nText("Version.nomatch", documentVersion.toString()),
		            		dataManager.getI18nText("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				if (result == JOptionPane.YES_OPTION) {
					// One account element plus an active account merges that element's records
					// into the active account. With no active account, the whole document becomes
					// new accounts. Several account elements while an account is active import
					// nothing.
					if (accountList.getLength() == 1 && dataManager.getActiveAccount() != null) {
						Element accountNode = (Element)accountList.item(0);
						Language language = parseLanguageAttribute(accountNode.getAttribute(Parser.Attribute_Language));
						Flavor flavor = parseFlavorAttribute(accountNode.getAttribute(Parser.Attribute_Flavor));
						boolean isOutpost = parseBooleanAttribute(accountNode.getAttribute(Parser.Attribute_Outpost));
						// Merging needs the same language, flavor and outpost flag as the active
						// account. Each is read with the parse helpers' defaults, so a missing
						// language attribute counts as german.
						if (language == dataManager.getActiveAccount().getLanguage() && flavor == dataManager.getActiveAccount().getFlavor()
								&& isOutpost == dataManager.getActiveAccount().isOutpost()) {
							result = JOptionPane.YES_OPTION;
							// A different account name only asks for confirmation; answering no
							// leaves result at NO_OPTION and skips the merge.
							if (!dataManager.getActiveAccount().getName().equals(accountNode.getAttribute(Parser.Attribute_Name))) {
					            result = JOptionPane.showConfirmDialog(MainFrame.this, dataManager.getI18nText("Account.name.nomatch"),
					            		dataManager.getI18nText("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							}
							if (result == JOptionPane.YES_OPTION) {
								dbOn();
								System.out.print("start DB import...");
								long now = System.currentTimeMillis();
								try {
									// Records are read from the document root and stored under the
									// active account; each import method commits its own record
									// type.
									importBattleReports(doc);
									importBlackHoles(doc);
									importPlanets(doc);
									importSpyReports(doc);
									System.out.println(" finished: " + (System.currentTimeMillis() - now) + "ms");
									// Runs only if all four record types were imported without an
									// exception.
									dataManager.cleanupOrphans();
								} catch (Exception ex) {
									try {
										dataManager.rollback();
									} catch (SQLException ex1) {
										ex1.printStackTrace();
									}
									showErrorInfo(ex);
								}
								dbOff();
								updatePane();
							}
						} else {
				            JOptionPane.showConfirmDialog(MainFrame.this, dataManager.getI18nText("Account.language.nomatch"),
				            		dataManager.getI18nText("Error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
						}
					} else if (dataManager.getActiveAccount() == null) {
						// With no account active, every account element in the file becomes a new
						// stored account.
						actionImportDb(accountList);
					}
				}
			}
		}
	}

	/**
	 * getData and getFileName branch on exportSource, and saveData receives this frame, so the
	 * field must be set before the call. It is cleared afterwards so no later callback sees a
	 * stale source.
	 */
	protected void actionExport(ActionEvent e) {
		exportSource = e.getSource();
		dataManager.saveData(this);
		exportSource = null;
	}

	/**
	 * Moves the galaxy view to the given galaxy and system and keeps the menu check mark equal to
	 * the requested visibility before showing or hiding the view.
	 */
	public void showGalaxyView(int galaxy, int system, boolean isVisible) {
		galaxyView.setSystem(galaxy, system);
		jMenuToolsGalaxy.setSelected(isVisible);
		galaxyView.setVisible(isVisible);
		galaxyView.repaint();
	}

	/**
	 * Answers from the menu check mark, which showGalaxyView, closeGalaxyView and updatePane keep
	 * in step with the window.
	 */
	public boolean isVisibleGalaxyView() {
		return jMenuToolsGalaxy.isSelected();
	}

	/**
	 * Only clears the check mark; the view window itself is not touched here.
	 */
	public void closeGalaxyView() {
		jMenuToolsGalaxy.setSelected(false);
	}

	/**
	 * The view is shown only while its item is both checked and enabled, so an item disabled
	 * because no account is active keeps it hidden. updatePane(true) calls this with a null event.
	 */
	protected void actionGalaxyView(ActionEvent e) {
		galaxyView.setVisible(jMenuToolsGalaxy.isSelected() && jMenuToolsGalaxy.isEnabled());
	}

	/**
	 * After the modal account dialog closes, the combo box is reloaded from storage. If no account
	 * is active, a default account is selected and thereby activated. SQL errors trigger a
	 * rollback and the error dialog.
	 */
	protected void actionAccount() {
		JDialog dlg = new AccountBox(this);
		showModalBox(dlg);
		try {
			updateAccounts();
			if (dataManager.getActiveAccount() == null) {
				for (Account account : dataManager.getAccounts()) {
					if (account.isDefault()) {
						accountBox.setSelectedItem(account);
					}
				}
			}
		} catch (SQLException ex) {
			try {
				dataManager.rollback();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
			showErrorInfo(ex);
		}
	}

	protected void actionSwitchLaF(ActionEvent e) {
		LaFStyle style = LaFStyle.defaultLaF; // fallback if no item is selected
		for (Entry<LaFStyle, JRadioButtonMenuItem> entry : menuSkins.entrySet()) {
			if (entry.getValue().isSelected()) {
				style = entry.getKey();
				break;
			}
		}
		// A style from another family needs a restart. On yes the new style is stored, restart is
		// set and the exit handler shuts down. Within one family the style is applied at once and
		// the selected tab refreshed; choosing the style already in use does nothing.
		if (style.getFamily() != dataManager.getCurrentStyle().getFamily()) {
            int result = JOptionPane.showConfirmDialog(MainFrame.this, dataManager.getI18nText("MainFrame.menu.skins.restart.text"),
            		dataManager.getI18nText("MainFrame.menu.skins.restart"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
	    		dataManager.setCurrentStyle(style);
	    		restart = true;
	    		jMenuFileExit_actionPerformed(null);
            }
    		// Runs after either answer. After no, it moves the radio check back to the style still
    		// in use, because the ButtonGroup has already moved it to the clicked item.
    		selectStyle(dataManager.getCurrentStyle());
		} else if (style != dataManager.getCurrentStyle()) {
			dataManager.setCurrentStyle(style);
			setLookAndFeel(style);
			updatePane();
		}
	}

	/**
	 * Checks the radio item for style, or the default style's item if style has none; the
	 * ButtonGroup unchecks all the others.
	 */
	protected void selectStyle(LaFStyle style) {
		JRadioButtonMenuItem item = menuSkins.get(style);
		if (item == null) {
			item = menuSkins.get(LaFStyle.defaultLaF);
		}
		item.setSelected(true);
	}

	/**
	 * HELP opens the help box; ABOUT and any unknown value fall through to the about box.
	 */
	protected void actionHelp(int type) {
		JDialog dlg;
		switch (type) {
		case HELP:
			dlg = new HelpBox(this);
			break;
		case ABOUT:
		default:
			dlg = new AboutBox(this);
			break;
		}
		showModalBox(dlg);
	}

	public void showModalBox(JDialog dialog) {
		Dimension dlgSize = dialog.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		// Centers the dialog on the frame: a frame of 800x600 at (100, 50) with a 400x300 dialog
		// gives (300, 200). setLocationRelativeTo then places it relative to the frame, and
		// setVisible blocks until the modal dialog closes.
		dialog.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		dialog.setModal(true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Uses the translated Warning text as the dialog title and this frame as the parent.
	 */
	public void showErrorInfo(Exception ex) {
		showErrorInfo(this, dataManager.getI18nText("Warning"), ex);
	}

	/**
	 * Prints the full trace to standard error and shows the shortened text from getErrorInfo. It
	 * is static, so code without a MainFrame can pass its own parent and title.
	 */
	public static void showErrorInfo(Component parent, String title, Exception ex) {
		ex.printStackTrace();
		String errorInfo = getErrorInfo(ex);
        JOptionPane.showMessageDialog(parent, errorInfo, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Builds the dialog text from the exception's toString, without any line that contains the
	 * bug-report phrase. It adds at most the top six stack frames as indented "at" lines, so a
	 * trace of ten frames shows frames 0 to 5.
	 */
	private static String getErrorInfo(Exception ex) {
		StringBuilder sb = new StringBuilder();
		String reason = ex.toString();
		String[] parts = reason.split("\n");
		for (String part : parts) {
			if (part.indexOf("please help us filling a bug report") == -1) {
				sb.append(part).append('\n');
			}
		}
		StackTraceElement[] stackTrace = ex.getStackTrace();
		for (int i = 0; i < stackTrace.length && i < 6; i++) {
			sb.append("    at ").append(stackTrace[i]).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Adding the placeholder to the emptied box selects it, and with the listener attached that
	 * clears the active account through actionComboBoxChanged. So the active account is read first
	 * and selected again at the end.
	 */
	public void updateAccounts() throws SQLException {
		Account current = dataManager.getActiveAccount();
		accountBox.removeAllItems();
		// The placeholder is a String, not an Account; selecting it leaves no account active.
		accountBox.addItem(" ----------- ");
		ArrayList<Account> accounts = new ArrayList<Account>(dataManager.getAccounts());
		for (Account account : accounts) {
			accountBox.addItem(account);
		}
		if (current != null) {
			accountBox.setSelectedItem(current);
		}
	}

	public JTabbedPane getTabbedPane() {
		return pane;
	}

	/**
	 * Builds the four summary tabs in a fixed order, records their title keys, and places the tabs
	 * above the import pane in a vertical split. Each tab switch calls updatePane, so the newly
	 * shown pane gets updated.
	 */
	protected JPanel createCenterPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		int index = 0;
		pane = new JTabbedPane();

		PlanetSummaryPane playerPane = new PlanetSummaryPane(this);
		String key = "MainFrame.planets";
		pane.add(playerPane, dataManager.getI18nText(key));
		titles.put(key, index);
		index++;
		BlackHoleSummaryPane blackHolePane = new BlackHoleSummaryPane(this);
		key = "MainFrame.blackholes";
		pane.add(blackHolePane, dataManager.getI18nText(key));
		titles.put(key, index);
		index++;
		SpyReportSummaryPane spyReportPane = new SpyReportSummaryPane(this);
		key = "MainFrame.spyReports";
		pane.add(spyReportPane, dataManager.getI18nText(key));
		titles.put(key, index);
		index++;
		BattleReportSummaryPane battleReportPane = new BattleReportSummaryPane(this);
		key = "MainFrame.battleReports";
		pane.add(battleReportPane, dataManager.getI18nText(key));
		titles.put(key, index);
		index++;
		pane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updatePane();
			}
		});
		pane.setSelectedIndex(0);
		panel.add(pane, BorderLayout.CENTER);
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				false, pane, importPane);
		// The tabs receive 88 percent of any extra height when the split is resized, and the
		// import pane the rest.
		splitPane.setResizeWeight(0.88);
		splitPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

		panel.add(splitPane, BorderLayout.CENTER);
		// This first updatePane also sets all menu texts and tab titles, since createMenu leaves
		// most of them empty.
		updatePane();
		return panel;
	}

	public void updatePane() {
		updatePane(false);
	}

	/**
	 * Updates the selected tab if it is a ModulePane, sets menu enablement from the account state,
	 * refreshes the import pane and galaxy view, and re-reads all labels. SQL errors trigger a
	 * rollback and the error dialog, leaving the steps done so far in place.
	 */
	public void updatePane(boolean showGalaxy) {
		Component c = pane.getSelectedComponent();
		if (c instanceof ModulePane) {
			((ModulePane)c).update();
		}
		try {
			// File import is offered only while no account is stored, and File export only when at
			// least one is.
			boolean isEnabled = dataManager.getAccounts().isEmpty();
			jMenuFileImport.setEnabled(isEnabled);
			jMenuFileExport.setEnabled(!isEnabled);

			// The Tools menu and its galaxy, transfer, import and export items need an active
			// account.
			isEnabled = dataManager.getActiveAccount() != null;
			jMenuTools.setEnabled(isEnabled);
			jMenuToolsGalaxy.setEnabled(isEnabled);
			jMenuToolsDataTransferGrabClipBoard.setEnabled(isEnabled);
			jMenuToolsDataTransferHttp.setEnabled(isEnabled);
			jMenuToolsImport.setEnabled(isEnabled);
			jMenuToolsExport.setEnabled(isEnabled);

			// True re-applies the galaxy check mark to the view window through actionGalaxyView.
			if (showGalaxy) {
				actionGalaxyView(null);
			}
			importPane.update();
			galaxyView.update();
			// Without an active account the view is hidden and unchecked, so the exit handler
			// saves it as closed.
			if (dataManager.getActiveAccount() == null) {
				galaxyView.setVisible(false);
				jMenuToolsGalaxy.setSelected(false);
			}
			// Runs last so every menu text, mnemonic and tab title matches what getI18nText
			// returns after the change that caused this refresh.
			updateLabel();
		} catch (SQLException ex) {
			try {
				dataManager.rollback();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
			showErrorInfo(ex);
		}
	}

	/**
	 * Installs the style's look-and-feel class. It then gives fifteen font keys, Label.font
	 * included, a plain version of the label font, so component types that the look and feel
	 * renders in bold also use the plain face.
	 */
	private void setLookAndFeel(LaFStyle style) {
		try {
			UIManager.setLookAndFeel(style.getClassName());
			UIDefaults uiDefaults = UIManager.getDefaults();
			String key = "Label.font";
			// Wrapping the font in FontUIResource marks it as supplied by the look and feel, so
			// updateComponentTreeUI may replace it, while fonts set directly on components stay.
			Font font = new FontUIResource(((Font)uiDefaults.get(key)).deriveFont(Font.PLAIN));
			uiDefaults.put(key, font);
			key = "TextField.font";
			uiDefaults.put(key, font);
			key = "Button.font";
			uiDefaults.put(key, font);
			key = "RadioButton.font";
			uiDefaults.put(key, font);
			key = "CheckBox.font";
			uiDefaults.put(key, font);
			key = "Menu.font";
			uiDefaults.put(key, font);
			key = "MenuItem.font";
			uiDefaults.put(key, font);
			key = "RadioButtonMenuItem.font";
			uiDefaults.put(key, font);
			key = "CheckBoxMenuItem.font";
			uiDefaults.put(key, font);
			key = "ComboBox.font";
			uiDefaults.put(key, font);
			key = "Spinner.font";
			uiDefaults.put(key, font);
			key = "TabbedPane.font";
			uiDefaults.put(key, font);
			key = "Table.font";
			uiDefaults.put(key, font);
			key = "TextArea.font";
			uiDefaults.put(key, font);
			key = "ToolTip.font";
			uiDefaults.put(key, font);
			// Only the Nimbus family also gets table grid lines and option-pane button settings.
			if (style.getFamily() == Family.nimbus) {
				uiDefaults.put("Table.showGrid", Boolean.TRUE);
				uiDefaults.put("Table.gridColor", new ColorUIResource(Color.lightGray));
				// From here on, the writes go into the look-and-feel defaults instead of the table
				// from UIManager.getDefaults used above.
				uiDefaults = UIManager.getLookAndFeelDefaults(); // Nimbus specific custom defaults
				uiDefaults.put("OptionPane.buttonOrientation", 0);
				uiDefaults.put("OptionPane.isYesLast", Boolean.FALSE);
				uiDefaults.put("OptionPane.sameSizeButtons", Boolean.TRUE);
			}
		} catch (Exception e) {
			// A failure to install or adjust only prints the trace. The windows below are still
			// refreshed with whatever look and feel is active.
			e.printStackTrace();
		}
		// Every open window, such as the galaxy view and open dialogs, is re-rendered with the new
		// defaults.
		for (Window window : Window.getWindows()) {
			SwingUtilities.updateComponentTreeUI(window);
		}
		// In the constructor this runs before any content exists and applies the stored size
		// early; after a switch it restores the stored size.
		this.setSize(dataManager.getApplicationConfiguration().getMainFrameSize());
	}

	/**
	 * Reads every menu text, every mnemonic, the account label, the account button and the tab
	 * titles through getI18nText. Each mnemonic is the first character of its own translation, so
	 * translations control both the text and the shortcut letter.
	 */
	private void updateLabel() {
		jMenuFile.setText(dataManager.getI18nText("MainFrame.menu.file"));
		jMenuFile.setMnemonic(dataManager.getI18nText("MainFrame.menu.file.mnemonic").charAt(0));
		jMenuFileExport.setText(dataManager.getI18nText("MainFrame.menu.file.exportDb"));
		jMenuFileExport.setMnemonic(dataManager.getI18nText("MainFrame.menu.file.exportDb.mnemonic").charAt(0));
		jMenuFileImport.setText(dataManager.getI18nText("MainFrame.menu.file.importDb"));
		jMenuFileImport.setMnemonic(dataManager.getI18nText("MainFrame.menu.file.importDb.mnemonic").charAt(0));
		jMenuFileExit.setText(dataManager.getI18nText("MainFrame.menu.file.exit"));
		jMenuFileExit.setMnemonic(dataManager.getI18nText("MainFrame.menu.file.exit.mnemonic").charAt(0));
		jMenuSkins.setText(dataManager.getI18nText("MainFrame.menu.skins"));
		jMenuSkins.setMnemonic(dataManager.getI18nText("MainFrame.menu.skins.mnemonic").charAt(0));
		jMenuTools.setText(dataManager.getI18nText("MainFrame.menu.tools"));
		jMenuTools.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.mnemonic").charAt(0));
		jMenuToolsGalaxy.setText(dataManager.getI18nText("MainFrame.menu.tools.galaxy"));
		jMenuToolsGalaxy.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.galaxy.mnemonic").charAt(0));
		jMenuToolsDataTransfer.setText(dataManager.getI18nText("MainFrame.menu.tools.datatransfer"));
		jMenuToolsDataTransfer.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.datatransfer.mnemonic").charAt(0));
		jMenuToolsDataTransferGrabClipBoard.setText(dataManager.getI18nText("MainFrame.menu.tools.datatransfer.grabClipboard"));
		jMenuToolsDataTransferGrabClipBoard.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.datatransfer.grabClipboard.mnemonic").charAt(0));
		jMenuToolsDataTransferHttp.setText(dataManager.getI18nText("MainFrame.menu.tools.datatransfer.http"));
		jMenuToolsDataTransferHttp.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.datatransfer.http.mnemonic").charAt(0));
		jMenuToolsImport.setText(dataManager.getI18nText("MainFrame.menu.tools.import"));
		jMenuToolsImport.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.import.mnemonic").charAt(0));
		jMenuToolsExport.setText(dataManager.getI18nText("MainFrame.menu.tools.export"));
		jMenuToolsExport.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.export.mnemonic").charAt(0));
		jMenuToolsExportBattles.setText(dataManager.getI18nText("MainFrame.menu.tools.export.battle"));
		jMenuToolsExportBattles.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.export.battle.mnemonic").charAt(0));
		jMenuToolsExportBlackHoles.setText(dataManager.getI18nText("MainFrame.menu.tools.export.blackhole"));
		jMenuToolsExportBlackHoles.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.export.blackhole.mnemonic").charAt(0));
		jMenuToolsExportPlanets.setText(dataManager.getI18nText("MainFrame.menu.tools.export.planet"));
		jMenuToolsExportPlanets.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.export.planet.mnemonic").charAt(0));
		jMenuToolsExportSpies.setText(dataManager.getI18nText("MainFrame.menu.tools.export.spy"));
		jMenuToolsExportSpies.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.export.spy.mnemonic").charAt(0));
		jMenuToolsFonts.setText(dataManager.getI18nText("MainFrame.menu.tools.fonts"));
		jMenuToolsFonts.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.fonts.mnemonic").charAt(0));
		jMenuToolsDbInfo.setText(dataManager.getI18nText("MainFrame.menu.tools.dbInfo"));
		jMenuToolsDbInfo.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.dbInfo.mnemonic").charAt(0));
		jMenuHelp.setText(dataManager.getI18nText("MainFrame.menu.help"));
		jMenuHelp.setMnemonic(dataManager.getI18nText("MainFrame.menu.help.mnemonic").charAt(0));
		jMenuHelpHelp.setText(dataManager.getI18nText("MainFrame.menu.help.help"));
		jMenuHelpHelp.setMnemonic(dataManager.getI18nText("MainFrame.menu.help.help.mnemonic").charAt(0));
		jMenuHelpAbout.setText(dataManager.getI18nText("MainFrame.menu.help.info"));
		jMenuHelpAbout.setMnemonic(dataManager.getI18nText("MainFrame.menu.help.info.mnemonic").charAt(0));
		labelAccount.setText(dataManager.getI18nText("MainFrame.account"));
		buttonAccount.setText(dataManager.getI18nText("MainFrame.accounts"));

		// The indexes were fixed by createCenterPanel, so the HashMap's iteration order does not
		// matter here.
		for (Entry<String, Integer> entry : titles.entrySet()) {
			int index = entry.getValue();
			pane.setTitleAt(index, dataManager.getI18nText(entry.getKey()));
		}
	}

	/**
	 * Reacts only to SELECTED events, because each change also fires a DESELECTED event for the
	 * old item. An Account becomes active, and the placeholder leaves no account active. Errors
	 * are shown, and the whole view is refreshed afterwards.
	 */
	protected void actionComboBoxChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			dbOn();
			try {
				if (e.getItem() instanceof Account) {
					Account account = (Account)e.getItem();
					dataManager.setActiveAccount(account);
				} else {
					dataManager.setActiveAccount(null);
				}
			} catch (Exception ex) {
				showErrorInfo(ex);
			}
			dbOff();
			updatePane();
		}
	}

	/**
	 * Saves the galaxy flag and the transfer method into the configuration, commits, stops the
	 * server, always closes DataManager, then calls Main.finish with the restart flag. The Exit
	 * item, the window close button and the restart path of actionSwitchLaF all end here.
	 */
	public void jMenuFileExit_actionPerformed(ActionEvent e) {
		try {
			ApplicationConfiguration config = dataManager.getApplicationConfiguration();
			config.setShowGalaxyView(jMenuToolsGalaxy.isSelected());
			// Clipboard is saved if checked, else http if checked, else off; the action methods
			// keep the two exclusive.
			DataTransferMethod dataTransfer = jMenuToolsDataTransferGrabClipBoard.isSelected() ? DataTransferMethod.clipboard
					: jMenuToolsDataTransferHttp.isSelected() ? DataTransferMethod.http : DataTransferMethod.off;
			config.setTransferMethod(dataTransfer);
			dataManager.save(config);
			dataManager.commit();
			dataServer.stopServer();
		} catch (SQLException ex) {
			try {
				dataManager.rollback();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
			showErrorInfo(ex);
		} finally {
			// close runs even after a failed save or a failed rollback.
			dataManager.close();
		}
		Main.finish(restart);
	}

	/**
	 * Receives window events because the constructor enabled WINDOW_EVENT_MASK. After the default
	 * handling, closing the window runs the same exit path as the menu item.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			jMenuFileExit_actionPerformed(null);
		}
	}

	/**
	 * Only resizing is tracked; hiding, showing and moving need no handling.
	 */
	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Copies the window's current width and height into the Dimension returned by
	 * getMainFrameSize, which the constructor and setLookAndFeel read back as the frame size.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		Dimension size = dataManager.getApplicationConfiguration().getMainFrameSize();
		size.width = this.getSize().width;
		size.height = this.getSize().height;
	}

	/**
	 * Shows the busy icon and the wait cursor before database work. paintImmediately draws the
	 * icon at once, because the work follows in the same event handler and a queued repaint would
	 * appear only after it finished.
	 */
	public void dbOn() {
		dbState.setIcon(Resources.getIcon("/db-on.png"));
		Dimension size = dbState.getSize();
		dbState.paintImmediately(0, 0, size.width, size.height);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Restores the idle icon and the default cursor. A queued repaint is enough here, since
	 * control goes back to the event loop afterwards.
	 */
	public void dbOff() {
		dbState.setIcon(Resources.getIcon("/db-off.png"));
		dbState.repaint();
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Merge variant: stores the document's spy reports under the active account.
	 */
	private void importSpyReports(Document doc) throws SQLException {
		Account account = dataManager.getActiveAccount();
		Element rootElement = doc.getDocumentElement();
		importSpyReports(rootElement, account);
	}

	/**
	 * Creates and saves one SpyReport per element below rootElement, then commits once after the
	 * loop. Missing attributes take the parse helpers' defaults: no position gives 0, and no
	 * priority gives a null flag.
	 */
	private void importSpyReports(Element rootElement, Account account) throws SQLException {
		NodeList reportList = rootElement.getElementsByTagName(Parser.Tag_SpyReport);
		if (reportList != null) {
			for (int i = 0; i < reportList.getLength(); i++) {
				Element reportNode = (Element)reportList.item(i);
				SpyReport report = new SpyReport();
				report.setAccount(account.getId());
				report.setAsteroid(parseBooleanAttribute(reportNode.getAttribute(Parser.Attribute_isAsteroid)));
				report.setCreationTime(parseLongAttribute(reportNode.getAttribute(Parser.Attribute_Time)));
				report.setData(unescapeString(reportNode.getAttribute(Parser.Attribute_Data)));
				report.setPlanetName(unescapeString(reportNode.getAttribute(Parser.Attribute_Name)));
				report.setPosition(parseIntegerAttribute(reportNode.getAttribute(Parser.Attribute_Position)));
				report.setFlag(parsePriorityAttribute(reportNode.getAttribute(Parser.Attribute_Priority)));
				// Each import sets retain-notes before its notes are applied. addToNote replaces
				// the note only when the element carries non-blank note text.
				report.setRetainNotes(true);
				String noteText = unescapeString(reportNode.getAttribute(Parser.Attribute_Notes));
				Note note = report.getNotes();
				report.setNotes(addToNote(note, noteText));
				dataManager.save(report);
			}
			dataManager.commit();
		}
	}

	private void importPlanets(Document doc) throws SQLException {
		Account account = dataManager.getActiveAccount();
		Element rootElement = doc.getDocumentElement();
		importPlanets(rootElement, account);
	}

	/**
	 * Imports alliances, then players, then planets, because each later kind links to the earlier
	 * one through maps filled while saving. The maps hold the objects returned by
	 * dataManager.save, so links point to those instances. Commits once at the end.
	 */
	private void importPlanets(Element rootElement, Account account) throws SQLException {
		NodeList allianceList = rootElement.getElementsByTagName(Parser.Tag_Alliance);
		Map<Long, Alliance> alliances = new HashMap<Long, Alliance>();
		// This second map finds alliances by name, for documents whose players name their alliance
		// but carry no alliance id.
		Map<String, Alliance> compatibilityAlliances = new HashMap<String, Alliance>();
		if (allianceList != null) {
			for (int i = 0; i < allianceList.getLength(); i++) {
				Element allianceNode = (Element)allianceList.item(i);
				Alliance alliance = new Alliance();
				alliance.setAccount(account.getId());
				alliance.setName(unescapeString(allianceNode.getAttribute(Parser.Attribute_Name)));
				alliance.setAllianceId(parseIdAttribute(allianceNode.getAttribute(Parser.Attribute_Id)));
				alliance.setUpdateTime(parseLongAttribute(allianceNode.getAttribute(Parser.Attribute_Time)));
				String tag = unescapeString(allianceNode.getAttribute(Parser.Attribute_Tag));
				// A blank tag leaves the tag unset; other tags are stored trimmed, so " ABC "
				// becomes "ABC".
				if (tag != null && tag.trim().length() > 0) {
					alliance.setTag(tag.trim());
				}
				alliance.setRetainNotes(true);
				String noteText = unescapeString(allianceNode.getAttribute(Parser.Attribute_Notes));
				Note note = alliance.getNotes();
				alliance.setNotes(addToNote(note, noteText));
				alliance = dataManager.save(alliance);
				// An alliance without an id attribute gets -1 from parseIdAttribute and can then
				// be found only by name.
				if (alliance.getAllianceId() >= 0) {
					alliances.put(alliance.getAllianceId(), alliance);
				}
				compatibilityAlliances.put(alliance.getName(), alliance);
			}
		}
		NodeList playerList = rootElement.getElementsByTagName(Parser.Tag_Player);
		Map<Long, Player> players = new HashMap<Long, Player>();
		Map<String, Player> compatibilityPlayers = new HashMap<String, Player>();
		if (playerList != null) {
			for (int i = 0; i < playerList.getLength(); i++) {
				Element playerNode = (Element)playerList.item(i);
				Player player = new Player();
				player.setAccount(account.getId());
				player.setName(unescapeString(playerNode.getAttribute(Parser.Attribute_Name)));
				player.setTitle(unescapeString(playerNode.getAttribute(Parser.Attribute_Title)));
				player.setPlayerId(parseIdAttribute(playerNode.getAttribute(Parser.Attribute_Id)));
				player.setPoints(parseLongAttribute(playerNode.getAttribute(Parser.Attribute_Points)));
				player.setSpecialization(playerNode.getAttribute(Parser.Attribute_Specialization));
				player.setSpiceValue(parseLongAttribute(playerNode.getAttribute(Parser.Attribute_SpiceValue)));
				player.setStatus(parseStatusAttribute(playerNode.getAttribute(Parser.Attribute_Status)));
				player.setSecondaryStatus(parseStatusAttribute(playerNode.getAttribute(Parser.Attribute_Secondary_Status)));
				// A player whose alliance-id attribute is 42 links to the alliance saved with id
				// 42. An absent id gives -1, and the alliance name is looked up instead; a key not
				// in the map yields no alliance.
				long id = parseIdAttribute(playerNode.getAttribute(Parser.Attribute_Alliance_Id));
				if (id >= 0) {
					player.setAlliance(alliances.get(id));
				} else {
					player.setAlliance(compatibilityAlliances.get(unescapeString(playerNode.getAttribute(Parser.Attribute_Alliance))));
				}
				player.setUpdateTime(parseLongAttribute(playerNode.getAttribute(Parser.Attribute_Time)));
				player.setRetainNotes(true);
				String noteText = unescapeString(playerNode.getAttribute(Parser.Attribute_Notes));
				Note note = player.getNotes();
				player.setNotes(addToNote(note, noteText));
				player = dataManager.save(player);
				if (player.getPlayerId() >= 0) {
					players.put(player.getPlayerId(), player);
				}
				compatibilityPlayers.put(player.getName(), player);
			}
		}
		NodeList planetList = rootElement.getElementsByTagName(Parser.Tag_Planet);
		if (planetList != null) {
			for (int i = 0; i < planetList.getLength(); i++) {
				Element planetNode = (Element)planetList.item(i);
				Planet planet = new Planet();
				planet.setAccount(account.getId());
				String name = planetNode.getAttribute(Parser.Attribute_Name);
				String owner = planetNode.getAttribute(Parser.Attribute_Owner);
				// A planet element with neither name nor owner counts as empty. It keeps position,
				// event flag, time, debris and notes, but gets no name, asteroid flag or owner.
				boolean isEmpty = name.isEmpty() && owner.isEmpty();
				planet.setPosition(parseIntegerAttribute(planetNode.getAttribute(Parser.Attribute_Position)));
				planet.setEvent(parseBooleanAttribute(planetNode.getAttribute(Parser.Attribute_isEvent)));
				if (!isEmpty) {
					planet.setName(unescapeString(name));
					planet.setAsteroid(parseBooleanAttribute(planetNode.getAttribute(Parser.Attribute_isAsteroid)));
					long id = parseIdAttribute(planetNode.getAttribute(Parser.Attribute_Owner_Id));
					// Same lookup as for alliances: by player id when present, otherwise by the
					// unescaped owner name.
					if (id >= 0) {
						planet.setOwner(players.get(id));
					} else {
						planet.setOwner(compatibilityPlayers.get(unescapeString(owner)));
					}
				}
				planet.setUpdateTime(parseLongAttribute(planetNode.getAttribute(Parser.Attribute_Time)));
				planet.setDebris(parseCostAttribute(planetNode.getAttribute(Parser.Attribute_Debris)));
				planet.setRetainNotes(true);
				String noteText = unescapeString(planetNode.getAttribute(Parser.Attribute_Notes));
				Note note = planet.getNotes();
				planet.setNotes(addToNote(note, noteText));
				planet = dataManager.save(planet);
			}
		}
		dataManager.commit();
	}

	private void importBattleReports(Document doc) throws SQLException {
		Account account = dataManager.getActiveAccount();
		Element rootNode = doc.getDocumentElement();
		importBattleReports(rootNode, account);
	}

	/**
	 * Same pattern as importSpyReports, plus defender and attacker texts, each stored as one
	 * unescaped string.
	 */
	private void importBattleReports(Element rootNode, Account account) throws SQLException {
		NodeList reportList = rootNode.getElementsByTagName(Parser.Tag_BattleReport);
		if (reportList != null) {
			for (int i = 0; i < reportList.getLength(); i++) {
				Element reportNode = (Element)reportList.item(i);
				BattleReport report = new BattleReport();
				report.setAccount(account.getId());
				report.setAsteroid(parseBooleanAttribute(reportNode.getAttribute(Parser.Attribute_isAsteroid)));
				report.setCreationTime(parseLongAttribute(reportNode.getAttribute(Parser.Attribute_Time)));
				report.setData(unescapeString(reportNode.getAttribute(Parser.Attribute_Data)));
				report.setDefender(unescapeString(reportNode.getAttribute(Parser.Attribute_Defender)));
				report.setPlanetName(unescapeString(reportNode.getAttribute(Parser.Attribute_Name)));
				report.setPosition(parseIntegerAttribute(reportNode.getAttribute(Parser.Attribute_Position)));
				report.setFlag(parsePriorityAttribute(reportNode.getAttribute(Parser.Attribute_Priority)));
				String attackers = unescapeString(reportNode.getAttribute(Parser.Attribute_Attacker));
				report.setAttacker(attackers);
				report.setRetainNotes(true);
				String noteText = unescapeString(reportNode.getAttribute(Parser.Attribute_Notes));
				Note note = report.getNotes();
				report.setNotes(addToNote(note, noteText));
				dataManager.save(report);
			}
			dataManager.commit();
		}
	}

	private void importBlackHoles(Document doc) throws SQLException {
		Account account = dataManager.getActiveAccount();
		Element rootNode = doc.getDocumentElement();
		importBlackHoles(rootNode, account);
	}

	/**
	 * Saves one BlackHole per element and commits after the loop. Numeric attributes default to 0
	 * when absent, so an element with only a position stores zeros in all other numeric fields.
	 */
	private void importBlackHoles(Element rootNode, Account account) throws SQLException {
		NodeList blackHoleList = rootNode.getElementsByTagName(Parser.Tag_BlackHole);
		if (blackHoleList != null) {
			for (int i = 0; i < blackHoleList.getLength(); i++) {
				Element blackHoleNode = (Element)blackHoleList.item(i);
				BlackHole blackHole = new BlackHole();
				blackHole.setAccount(account.getId());
				blackHole.setPosition(parseIntegerAttribute(blackHoleNode.getAttribute(Parser.Attribute_Position)));
				blackHole.setUpdateTime(parseLongAttribute(blackHoleNode.getAttribute(Parser.Attribute_Time)));
				blackHole.setLevel(parseIntegerAttribute(blackHoleNode.getAttribute(Parser.Attribute_Level)));
				blackHole.setSetup(parseBooleanAttribute(blackHoleNode.getAttribute(Parser.Attribute_Setup)));
				blackHole.setAttacked(parseBooleanAttribute(blackHoleNode.getAttribute(Parser.Attribute_Attacked)));
				blackHole.setUpgradeTime(parseLongAttribute(blackHoleNode.getAttribute(Parser.Attribute_Upgrade)));
				blackHole.setPower(parseLongAttribute(blackHoleNode.getAttribute(Parser.Attribute_Power)));
				blackHole.setEmblems(parseLongAttribute(blackHoleNode.getAttribute(Parser.Attribute_Emblems)));
				blackHole.setStars(parseLongAttribute(blackHoleNode.getAttribute(Parser.Attribute_Stars)));
				// The spice amount uses the enum constant's name as the attribute name, the same
				// key exportBlackHoles writes.
				blackHole.setSpice(parseLongAttribute(blackHoleNode.getAttribute(Resource.spice.name())));
				// Only the first ships element is read. Each of its attributes is a Ship constant
				// name with a count, and a name that is no Ship constant makes valueOf throw
				// IllegalArgumentException. The caller's handler then rolls back and shows the
				// error.
				NodeList shipList = blackHoleNode.getElementsByTagName(Parser.Tag_Ships);
				if (shipList != null && shipList.getLength() > 0) {
					Element shipNode = (Element)shipList.item(0);
					NamedNodeMap shipMap = shipNode.getAttributes();
					Map<Ship, Long> ships = new HashMap<Ship, Long>();
					for (int s = 0; s < shipMap.getLength(); s++) {
						Attr attr = (Attr)shipMap.item(s);
						ships.put(Ship.valueOf(attr.getName()), parseLongAttribute(attr.getValue()));
					}
					blackHole.setShips(ships);
				}
				dataManager.save(blackHole);
			}
			dataManager.commit();
		}
	}

	/**
	 * Returns note with its text replaced by the trimmed noteText, creating a Note if there is
	 * none; "  scout  " becomes "scout". Null or blank text returns note unchanged, which may be
	 * null.
	 */
	private Note addToNote(Note note, String noteText) {
		if (noteText != null && noteText.trim().length() > 0) {
			if (note == null) {
				note = new Note();
			}
			note.setText(noteText.trim());
		}
		return note;
	}

	/**
	 * Account element for the active account, used by the single-type exports.
	 */
	private Element createAccountNode(Document doc) {
		return createAccountNode(doc, dataManager.getActiveAccount());
	}

	/**
	 * Appends a new account element to the document's first child, so the root must already exist,
	 * as getData ensures. It writes name, default, language, flavor and outpost in the form the
	 * import parsers read back.
	 */
	private Element createAccountNode(Document doc, Account account) {
		Element accountNode = doc.createElement(Parser.Tag_Account);
		Node rootElement = doc.getChildNodes().item(0);
		rootElement.appendChild(accountNode);
		accountNode.setAttribute(Parser.Attribute_Name, account.getName());
		accountNode.setAttribute(Parser.Attribute_Default, Boolean.toString(account.isDefault()));
		accountNode.setAttribute(Parser.Attribute_Language, account.getLanguage().name());
		accountNode.setAttribute(Parser.Attribute_Flavor, account.getFlavor().name());
		accountNode.setAttribute(Parser.Attribute_Outpost, Boolean.toString(account.isOutpost()));
		return accountNode;
	}

	/**
	 * Public single-type export: shows the busy indicator and writes the reports under a new
	 * account element for the active account.
	 */
	public void exportBattleReports(Document doc, Collection<BattleReport> reports) {
		dbOn();
		exportBattleReports(doc, createAccountNode(doc), reports);
		dbOff();
	}

	/**
	 * One element per report. Planet name, priority and notes are written only when present, so on
	 * import they come back as empty text, a null flag and an unchanged note.
	 */
	private void exportBattleReports(Document doc, Element accountNode, Collection<BattleReport> reports) {
		for (BattleReport report : reports) {
			Element reportNode = doc.createElement(Parser.Tag_BattleReport);
			accountNode.appendChild(reportNode);
			reportNode.setAttribute(Parser.Attribute_Attacker, escapeString(report.getAttacker()));
			reportNode.setAttribute(Parser.Attribute_Data, escapeString(report.getData()));
			reportNode.setAttribute(Parser.Attribute_Defender, escapeString(report.getDefender()));
			if (report.getPlanetName() != null) {
				reportNode.setAttribute(Parser.Attribute_Name, escapeString(report.getPlanetName()));
			}
			reportNode.setAttribute(Parser.Attribute_isAsteroid, Boolean.toString(report.isAsteroid()));
			reportNode.setAttribute(Parser.Attribute_Position, Long.toString(report.getPosition()));
			if (report.getFlag() != null) {
				reportNode.setAttribute(Parser.Attribute_Priority, report.getFlag().name());
			}
			reportNode.setAttribute(Parser.Attribute_Time, Long.toString(report.getCreationTime()));
			if (report.getNotes() != null && report.getNotes().getText().length() > 0) {
				reportNode.setAttribute(Parser.Attribute_Notes, escapeString(report.getNotes().getText()));
			}
		}
	}

	/**
	 * Same as the battle-report export; the planet name is always written here.
	 */
	public void exportSpyReports(Document doc, Collection<SpyReport> reports) {
		dbOn();
		exportSpyReports(doc, createAccountNode(doc), reports);
		dbOff();
	}

	private void exportSpyReports(Document doc, Element accountNode, Collection<SpyReport> reports) {
		for (SpyReport report : reports) {
			Element reportNode = doc.createElement(Parser.Tag_SpyReport);
			accountNode.appendChild(reportNode);
			reportNode.setAttribute(Parser.Attribute_Data, escapeString(report.getData()));
			reportNode.setAttribute(Parser.Attribute_isAsteroid, Boolean.toString(report.isAsteroid()));
			reportNode.setAttribute(Parser.Attribute_Name, escapeString(report.getPlanetName()));
			reportNode.setAttribute(Parser.Attribute_Position, Long.toString(report.getPosition()));
			if (report.getFlag() != null) {
				reportNode.setAttribute(Parser.Attribute_Priority, report.getFlag().name());
			}
			reportNode.setAttribute(Parser.Attribute_Time, Long.toString(report.getCreationTime()));
			if (report.getNotes() != null && report.getNotes().getText().length() > 0) {
				reportNode.setAttribute(Parser.Attribute_Notes, escapeString(report.getNotes().getText()));
			}
		}
	}

	/**
	 * Public planet export under a new account element for the active account, with the busy
	 * indicator shown.
	 */
	public void exportPlanets(Document doc, Collection<Planet> planets) {
		dbOn();
		exportPlanets(doc, createAccountNode(doc), planets);
		dbOff();
	}

	/**
	 * Writes one element per planet and collects one player element per owner id and one alliance
	 * element per alliance id. After the planets it appends all players, then all alliances, in
	 * first-seen order. importPlanets reads each tag list separately, so it does not rely on this
	 * order.
	 */
	private void exportPlanets(Document doc, Element accountNode, Collection<Planet> planets) {
		Map<Long, Element> alliances = new LinkedHashMap<Long, Element>();
		Map<Long, Element> players = new LinkedHashMap<Long, Element>();
		for (Planet planet : planets) {
			Element planetNode = doc.createElement(Parser.Tag_Planet);
			Player owner = planet.getOwner();
			accountNode.appendChild(planetNode);
			planetNode.setAttribute(Parser.Attribute_Name, escapeString(planet.getName()));
			planetNode.setAttribute(Parser.Attribute_Position, Long.toString(planet.getPosition()));
			planetNode.setAttribute(Parser.Attribute_isAsteroid, Boolean.toString(planet.hasAsteroid()));
			planetNode.setAttribute(Parser.Attribute_isEvent, Boolean.toString(planet.isEvent()));
			planetNode.setAttribute(Parser.Attribute_Time, Long.toString(planet.getUpdateTime()));
			if (planet.getNotes() != null && planet.getNotes().getText().length() > 0) {
				planetNode.setAttribute(Parser.Attribute_Notes, escapeString(planet.getNotes().getText()));
			}
			if (planet.getDebris() != null) {
				planetNode.setAttribute(Parser.Attribute_Debris, planet.getDebris().toString());
			}
			// A planet without an owner gets no owner attributes; if its name is also empty,
			// importPlanets treats it as empty.
			if (owner != null) {
				if (owner.getPlayerId() >= 0) {
					planetNode.setAttribute(Parser.Attribute_Owner_Id, Long.toString(owner.getPlayerId()));
				}
				planetNode.setAttribute(Parser.Attribute_Owner, escapeString(owner.getName()));
				// A player element is built only on the first sight of an owner id; later planets
				// of that owner only carry the owner attributes.
				if (!players.containsKey(owner.getPlayerId())) {
					Element playerNode = doc.createElement(Parser.Tag_Player);
					players.put(owner.getPlayerId(), playerNode);
					playerNode.setAttribute(Parser.Attribute_Name, escapeString(owner.getName()));
					playerNode.setAttribute(Parser.Attribute_Title, escapeString(owner.getTitle()));
					if (owner.getPlayerId() >= 0) {
						playerNode.setAttribute(Parser.Attribute_Id, Long.toString(owner.getPlayerId()));
					}
					playerNode.setAttribute(Parser.Attribute_Points, Long.toString(owner.getPoints()));
					playerNode.setAttribute(Parser.Attribute_SpiceValue, Long.toString(owner.getSpiceValue()));
					playerNode.setAttribute(Parser.Attribute_Specialization, owner.getSpecialization());
					playerNode.setAttribute(Parser.Attribute_Time, Long.toString(owner.getUpdateTime()));
					if (owner.getStatus() != null) {
						playerNode.setAttribute(Parser.Attribute_Status, owner.getStatus().name());
					}
					if (owner.getSecondaryStatus() != null) {
						playerNode.setAttribute(Parser.Attribute_Secondary_Status, owner.getSecondaryStatus().name());
					}
					if (owner.getNotes() != null && owner.getNotes().getText().length() > 0) {
						playerNode.setAttribute(Parser.Attribute_Notes, escapeString(owner.getNotes().getText()));
					}
					Alliance alliance = owner.getAlliance();
					// An owner without an alliance object gets no alliance attributes or element.
					if (alliance != null) {
						if (alliance.getAllianceId() >= 0) {
							playerNode.setAttribute(Parser.Attribute_Alliance_Id, Long.toString(alliance.getAllianceId()));
						}
						playerNode.setAttribute(Parser.Attribute_Alliance, escapeString(alliance.getName()));
						if (!alliances.containsKey(alliance.getAllianceId())) {
							Element allianceNode = doc.createElement(Parser.Tag_Alliance);
							alliances.put(alliance.getAllianceId(), allianceNode);
							allianceNode.setAttribute(Parser.Attribute_Name, escapeString(alliance.getName()));
							if (alliance.getAllianceId() >= 0) {
								allianceNode.setAttribute(Parser.Attribute_Id, Long.toString(alliance.getAllianceId()));
							}
							if (alliance.getTag() != null) {
								allianceNode.setAttribute(Parser.Attribute_Tag, escapeString(alliance.getTag()));
							}
							allianceNode.setAttribute(Parser.Attribute_Time, Long.toString(alliance.getUpdateTime()));
							if (alliance.getNotes() != null && alliance.getNotes().getText().length() > 0) {
								allianceNode.setAttribute(Parser.Attribute_Notes, escapeString(alliance.getNotes().getText()));
							}
						}
					}
				}
			}
		}
		for (Element element : players.values()) {
			accountNode.appendChild(element);
		}
		for (Element element : alliances.values()) {
			accountNode.appendChild(element);
		}
	}

	public void exportBlackHoles(Document doc, Collection<BlackHole> blackHoles) {
		dbOn();
		exportBlackHoles(doc, createAccountNode(doc), blackHoles);
		dbOff();
	}

	/**
	 * Writes every numeric field as an attribute, and the ships as attributes of one child element
	 * named by constant, with their counts, as importBlackHoles reads them.
	 */
	private void exportBlackHoles(Document doc, Element accountNode, Collection<BlackHole> blackHoles) {
		for (BlackHole blackHole : blackHoles) {
			Element blackHoleNode = doc.createElement(Parser.Tag_BlackHole);
			accountNode.appendChild(blackHoleNode);
			blackHoleNode.setAttribute(Parser.Attribute_Position, Long.toString(blackHole.getPosition()));
			blackHoleNode.setAttribute(Parser.Attribute_Setup, Boolean.toString(blackHole.isSetup()));
			blackHoleNode.setAttribute(Parser.Attribute_Attacked, Boolean.toString(blackHole.isAttacked()));
			blackHoleNode.setAttribute(Parser.Attribute_Level, Long.toString(blackHole.getLevel()));
			blackHoleNode.setAttribute(Parser.Attribute_Power, Long.toString(blackHole.getPower()));
			blackHoleNode.setAttribute(Parser.Attribute_Stars, Long.toString(blackHole.getStars()));
			blackHoleNode.setAttribute(Parser.Attribute_Emblems, Long.toString(blackHole.getEmblems()));
			blackHoleNode.setAttribute(Resource.spice.name(), Long.toString(blackHole.getSpice()));
			blackHoleNode.setAttribute(Parser.Attribute_Time, Long.toString(blackHole.getUpdateTime()));
			blackHoleNode.setAttribute(Parser.Attribute_Upgrade, Long.toString(blackHole.getUpgradeTime()));
			Map<Ship, Long> ships = blackHole.getShips();
			// An empty map writes no ships element, so the import leaves that black hole's ships
			// unset.
			if (ships.size() > 0) {
				Element shipsNode = doc.createElement(Parser.Tag_Ships);
				blackHoleNode.appendChild(shipsNode);
				for (Entry<Ship, Long> entry : ships.entrySet()) {
					shipsNode.setAttribute(entry.getKey().name(), Long.toString(entry.getValue()));
				}
			}
		}
	}

	@Override
	public File getCurrentDir() {
		return dataManager.getCurrentDir();
	}

	/**
	 * Export callback. It gets a document from the parser, creates the application root, then
	 * fills it according to exportSource. The File export item exports the whole database;
	 * otherwise one record type of the active account is exported. With no active account, or no
	 * matching source, only the root is written. SQL errors trigger a rollback and the error
	 * dialog, and the partly filled document is still returned; a null parser yields null.
	 */
	@Override
	public Document getData(Parser xmlParser) {
		Document doc = null;
		if (xmlParser != null) {
			try {
				doc = xmlParser.getDocument();
			    // Must come before any account element is created, since createAccountNode appends
			    // to the document's first child.
			    dataManager.createAppRoot(doc);
				// Comparison by identity against the menu items; the File export covers all
				// accounts, the others only the active one.
				if (exportSource == jMenuFileExport) {
					actionExportDb(doc);
				} else if (dataManager.getActiveAccount() != null) {
					System.out.print("start DB export...");
					long now = System.currentTimeMillis();
					if (exportSource == jMenuToolsExportBattles) {
						Collection<BattleReport> reports = dataManager.getBattleReports();
						exportBattleReports(doc, reports);
					} else if (exportSource == jMenuToolsExportSpies) {
						Collection<SpyReport> reports = dataManager.getSpyReports();
						exportSpyReports(doc, reports);
					} else if (exportSource == jMenuToolsExportPlanets) {
						Collection<Planet> planets = dataManager.getPlanets();
						exportPlanets(doc, planets);
					} else if (exportSource == jMenuToolsExportBlackHoles) {
						Collection<BlackHole> blackHoles = dataManager.getBlackHoles();
						exportBlackHoles(doc, blackHoles);
					}
					System.out.println(" finished: " + (System.currentTimeMillis() - now) + "ms");
				}
			} catch (SQLException ex) {
				try {
					dataManager.rollback();
				} catch (SQLException ex1) {
					ex1.printStackTrace();
				}
				showErrorInfo(ex);
			}
		}
		return doc;
	}

	@Override
	public String getExtension() {
		return dataManager.getExtension();
	}

	/**
	 * Builds the formatted current time, a space, then the account name and a space, then a label.
	 * For a planet export of account Alpha that is the time, "Alpha " and the translated Planet
	 * text. The File export gives the time and "DB" with no account name.
	 */
	@Override
	public String getFileName() {
		StringBuilder sb = new StringBuilder();
		sb.append(DataManager.getFileFormat().format(new Date())).append(' ');
		Account account = dataManager.getActiveAccount();
		if (account != null && exportSource != jMenuFileExport) {
			sb.append(account.getName()).append(' ');
		}
		if (exportSource == jMenuToolsExportBattles) {
			sb.append(dataManager.getI18nText("BattleReport.battleReport"));
		} else if (exportSource == jMenuToolsExportSpies) {
			sb.append(dataManager.getI18nText("SpyReport.spyreport"));
		} else if (exportSource == jMenuToolsExportPlanets) {
			sb.append(dataManager.getI18nText("Planet"));
		} else if (exportSource == jMenuToolsExportBlackHoles) {
			sb.append(dataManager.getI18nText("BlackHole"));
		} else {
			sb.append("DB");
		}
		return sb.toString();
	}

	@Override
	public MainFrame getMainFrame() {
		return this;
	}

	@Override
	public void setCurrentDir(File currentDir) {
		dataManager.setCurrentDir(currentDir);
	}

	/**
	 * Free text goes through these on export and import; numbers, booleans and enum names are
	 * written as they are.
	 */
	private String escapeString(String input) {
		return EscapeUtils.escapeXml(input);
	}

	private String unescapeString(String input) {
		return EscapeUtils.unescapeXml(input);
	}

	/**
	 * Null or blank gives false. Otherwise Boolean.parseBoolean is true only for "true" in any
	 * letter case, so "yes" gives false.
	 */
	public static boolean parseBooleanAttribute(String value) {
		boolean rv = false;
		if (value != null && value.trim().length() > 0) {
			rv = Boolean.parseBoolean(value);
		}
		return rv;
	}

	/**
	 * Null or blank gives 0; any other value goes to Integer.parseInt, which throws
	 * NumberFormatException for text such as "abc".
	 */
	public static int parseIntegerAttribute(String value) {
		int rv = 0;
		if (value != null && value.trim().length() > 0) {
			rv = Integer.parseInt(value);
		}
		return rv;
	}

	/**
	 * Handling of empty or malformed debris text is left entirely to Cost.fromString.
	 */
	public static Cost parseCostAttribute(String value) {
		return Cost.fromString(value);
	}

	/**
	 * Null or blank gives -1, the value the import and export code treats as no id by testing for
	 * >= 0; "17" gives 17.
	 */
	public static long parseIdAttribute(String value) {
		long rv = -1L;
		if (value != null && value.trim().length() > 0) {
			rv = Long.parseLong(value);
		}
		return rv;
	}

	/**
	 * Like parseIdAttribute but with 0 as default, for points, counts and times.
	 */
	public static long parseLongAttribute(String value) {
		long rv = 0L;
		if (value != null && value.trim().length() > 0) {
			rv = Long.parseLong(value);
		}
		return rv;
	}

	/**
	 * Unknown or empty names fall back to german instead of failing. Names must match an enum
	 * constant exactly, letter case included.
	 */
	public static Language parseLanguageAttribute(String value) {
		Language rv = Language.german;
		if (value != null && value.trim().length() > 0) {
			try {
				rv = Language.valueOf(value);
			} catch (IllegalArgumentException ex) {
				// nothing to do
			}
		}
		return rv;
	}

	/**
	 * Same fallback pattern, with retro as the default flavor.
	 */
	public static Flavor parseFlavorAttribute(String value) {
		Flavor rv = Flavor.retro;
		if (value != null && value.trim().length() > 0) {
			try {
				rv = Flavor.valueOf(value);
			} catch (IllegalArgumentException ex) {
				// nothing to do
			}
		}
		return rv;
	}

	/**
	 * Missing or unknown values give null. The exports match this by leaving out the priority
	 * attribute when the flag is null.
	 */
	public static Priority parsePriorityAttribute(String value) {
		Priority rv = null;
		if (value != null && value.trim().length() > 0) {
			try {
				rv = Priority.valueOf(value);
			} catch (IllegalArgumentException ex) {
				// nothing to do
			}
		}
		return rv;
	}

	/**
	 * Missing or unknown values become Status.none.
	 */
	public static Status parseStatusAttribute(String value) {
		Status rv = Status.none;
		if (value != null && value.trim().length() > 0) {
			try {
				rv = Status.valueOf(value);
			} catch (IllegalArgumentException ex) {
				// nothing to do
			}
		}
		return rv;
	}

	/**
	 * Unlike addToNote, this keeps the text untrimmed; null or blank input gives no Note at all.
	 */
	public static Note parseNoteAttribute(String value) {
		Note rv = null;
		if (value != null && value.trim().length() > 0) {
			rv = new Note();
			rv.setText(value);
		}
		return rv;
	}
}
