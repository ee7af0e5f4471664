/*
 * Drives the account editor end to end: each test builds a MainFrame on a temporary database,
 * opens the AccountBox through actionAccount and runs its edits from a Swing timer inside the
 * dialog's modal loop. It then checks what the frame shows and what a fresh DataManager reads
 * back. The find, press and click helpers reach components by walking the container tree and
 * firing events directly, so no real input is needed. A separate test loads both message property
 * files from the classpath and checks their keys against the enum constants the interface shows.
 * The frame field is the state shared between a test and the cleanup that runs after it.
 */
package belvevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.components.AttackStatus;
import belvevan.components.BlackHoleLevel;
import belvevan.components.Building;
import belvevan.components.Defense;
import belvevan.components.EnumWrapper;
import belvevan.components.Flavor;
import belvevan.components.Priority;
import belvevan.components.Resource;
import belvevan.components.SearchOption;
import belvevan.components.Ship;
import belvevan.components.Status;
import belvevan.i18n.Language;
import belvevan.persistence.Account;
import belvevan.table.AccountTableModel;

/**
 * Accounts (M2): AccountBox over AccountTableModel opened from MainFrame, switching the active
 * account in the main window's combo box, and the two message bundles.
 */
class AccountsJobsTest {

	private MainFrame frame;

	@BeforeAll
	static void noFixedPortGermanSystem() {
		// System properties and the default locale are global to the JVM, so they are set once
		// before any test builds a MainFrame; the German default makes any fallback to the system
		// locale visible in the text checks.
		System.setProperty("belvevan.http.port", "0");
		// An English account must stay English on a German system.
		Locale.setDefault(Locale.GERMAN);
	}

	@AfterEach
	void closeFrame() throws Exception {
		// A test that already closed and disposed its frame sets the field to null, so this
		// cleanup is skipped for it.
		if (frame != null) {
			// Closing the DataManager and disposing the frame happen on the event thread, where
			// Swing components must be touched.
			SwingUtilities.invokeAndWait(() -> {
				frame.getDataManager().close();
				frame.dispose();
			});
		}
	}

	/**
	 * Depth-first walk that adds a parent before its children, so get(0) on the result is the
	 * first match in that order; the list passed in is returned for chaining.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type, List<T> into) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				into.add(type.cast(c));
			}
			if (c instanceof Container) {
				find((Container) c, type, into);
			}
		}
		return into;
	}

	/**
	 * Clicks the first button in tree order whose text equals the label exactly; doClick runs its
	 * action listeners before returning, and a missing button fails with its label.
	 */
	private static void press(Container box, String text) {
		find(box, AbstractButton.class, new ArrayList<>()).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + text)).doClick();
	}

	/**
	 * Sends a synthetic MOUSE_CLICKED to the cell's centre, so the table's listeners react as to a
	 * user click; for a cell at x 100 with width 40 the click lands at x 120, and dispatchEvent
	 * delivers it before returning.
	 */
	private static void click(JTable table, int row, int column) {
		Rectangle cell = table.getCellRect(row, column, true);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
				cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Checks one row's name and default flag; a wrong flag is reported with the row's account
	 * name.
	 */
	private static void row(AccountTableModel model, int row, String name, boolean isDefault) {
		assertEquals(name, model.getValueAt(row, AccountTableModel.NAME));
		assertEquals(isDefault, model.getValueAt(row, AccountTableModel.DEFAULT), name + " default");
	}

	/**
	 * The first tab of the main pane holds a nested tabbed pane, and the first one found in tree
	 * order is returned.
	 */
	private static JTabbedPane searchTabs(MainFrame frame) {
		return find((Container) frame.getTabbedPane().getComponentAt(0), JTabbedPane.class, new ArrayList<>()).get(0);
	}

	/** Steps run in the AccountBox on the event thread. */
	private interface Steps {
		/**
		 * Receives the showing box, the first table in its content pane and that table's model.
		 */
		void run(AccountBox box, JTable table, AccountTableModel model) throws Exception;
	}

	/**
	 * Runs the steps in the AccountBox while MainFrame.actionAccount shows it modally; any other
	 * dialog (a warning) is a failure and is closed.
	 */
	private void editAccounts(Steps steps) throws Exception {
		// The timer's listener runs on the event thread while the test thread is blocked in
		// invokeAndWait, so failures travel back through this reference.
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// The modal dialog keeps pumping events, so a Swing timer still fires while actionAccount
		// is blocked inside it; it polls every 100 ms.
		Timer timer = new Timer(100, null);
		// A one-element array gives the lambda a mutable flag, so the steps run on the first tick
		// that sees the box and never again.
		boolean[] edited = { false };
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !(window instanceof AccountBox)) {
					// compareAndSet keeps the first unexpected dialog as the failure; disposing it
					// lets the modal call go on.
					failure.compareAndSet(null, new AssertionError("unexpected dialog"));
					window.dispose();
				} else if (window instanceof AccountBox && window.isShowing() && !edited[0]) {
					edited[0] = true;
					AccountBox box = (AccountBox) window;
					try {
						JTable table = find(box.getContentPane(), JTable.class, new ArrayList<>()).get(0);
						AccountTableModel model = (AccountTableModel) table.getModel();
						steps.run(box, table, model);
					} catch (Throwable t) {
						// An exception from the steps replaces any earlier failure, and the box is
						// still closed below.
						failure.set(t);
					}
					// Closing is posted to the queue so it runs after events the steps left
					// behind; dispose in finally ends the modal loop even when no Close button is
					// found.
					SwingUtilities.invokeLater(() -> {
						try {
							press(box, "Close");
						} finally {
							box.dispose();
						}
					});
				}
			}
		});
		timer.start();
		// Returns only after the AccountBox has closed, because actionAccount shows it modally.
		SwingUtilities.invokeAndWait(frame::actionAccount);
		timer.stop();
		// The failure is rethrown on the test thread wrapped in an AssertionError, so JUnit
		// reports it.
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
	}

	@Test
	void accountsAreEditedInTheBoxAndTheComboSwitchesAccountAndLanguage(@TempDir Path dir) throws Exception {
		TestDatabase.create(dir);
		SwingUtilities.invokeAndWait(() -> frame = new MainFrame());
		assertFalse(frame.getJMenuBar().getMenu(2).isEnabled(), "Tools need an account");

		editAccounts((box, table, model) -> {
			// Two adds on an empty table give two rows, and the first account added becomes the
			// default.
			press(box, "Add");
			press(box, "Add");
			// The second new account gets its own name; the DAO would merge a same-named one.
			row(model, 0, "New account", true);
			row(model, 1, "New account 2", false);

			// Setting the default through the table clears it on the other row, so only one
			// account holds it at a time.
			table.setValueAt(Boolean.TRUE, 1, AccountTableModel.DEFAULT);
			row(model, 0, "New account", false);
			row(model, 1, "New account 2", true);

			// The combo editor starts at the cell's value and hands back the chosen wrapper.
			assertTrue(table.editCellAt(1, AccountTableModel.LANGUAGE));
			JComboBox<?> combo = (JComboBox<?>) table.getEditorComponent();
			assertEquals(Language.english, ((EnumWrapper<?>) combo.getSelectedItem()).getBase());
			// Choosing an item ends the edit.
			combo.setSelectedIndex(Language.german.ordinal());
			assertFalse(table.isEditing());
			// The model shows the language by its display name, not by the enum constant.
			assertEquals("German", model.getValueAt(1, AccountTableModel.LANGUAGE));
			// Leaving another row's cell keeps its value, not the editor's last choice.
			assertTrue(table.editCellAt(0, AccountTableModel.LANGUAGE));
			table.getCellEditor().stopCellEditing();
			assertEquals("English", model.getValueAt(0, AccountTableModel.LANGUAGE));

			// Clicking the UP column of row 1 swaps it with row 0, and the selection follows the
			// moved row.
			click(table, 1, AccountTableModel.UP);
			assertEquals("New account 2", model.getValueAt(0, AccountTableModel.NAME));
			assertEquals(0, table.getSelectedRow());
			click(table, 0, AccountTableModel.UP);
			assertEquals("New account 2", model.getValueAt(0, AccountTableModel.NAME), "no move above the first row");
		});

		// With no active account, closing the box selects the default one: the German account.
		DataManager dataManager = frame.getDataManager();
		// The box committed its edits, so a later rollback keeps them.
		dataManager.rollback();
		assertEquals("New account 2", dataManager.getActiveAccount().getName());
		assertEquals("Konten...", dataManager.getI18nText("MainFrame.accounts"));
		assertEquals("Planeten", frame.getTabbedPane().getTitleAt(0));
		assertEquals("Extras", frame.getJMenuBar().getMenu(2).getText());
		assertEquals("Suche 1", searchTabs(frame).getTitleAt(0), "search tabs follow");
		assertTrue(frame.getJMenuBar().getMenu(2).isEnabled());

		// The account combo is picked by its shape, three items with an Account at the second
		// place; index 0 is then the entry for no account and the accounts follow in table order.
		@SuppressWarnings("unchecked")
		JComboBox<Object> accounts = find(frame.getContentPane(), JComboBox.class, new ArrayList<>()).stream()
				.filter(c -> c.getItemCount() == 3 && c.getItemAt(1) instanceof Account).findFirst().orElseThrow();
		// Selecting the second stored account switches the active account and every shown text to
		// English, although the default locale is German.
		SwingUtilities.invokeAndWait(() -> accounts.setSelectedIndex(2));
		assertEquals("New account", dataManager.getActiveAccount().getName());
		assertEquals("Accounts...", dataManager.getI18nText("MainFrame.accounts"));
		assertEquals("Planets", frame.getTabbedPane().getTitleAt(0));
		assertEquals("Search 1", searchTabs(frame).getTitleAt(0));
		// Index 0 leaves no active account, which disables the Tools menu again.
		SwingUtilities.invokeAndWait(() -> accounts.setSelectedIndex(0));
		assertNull(dataManager.getActiveAccount());
		assertFalse(frame.getJMenuBar().getMenu(2).isEnabled());

		// Everything was saved and committed: a new start reads the order, the flags and the languages.
		SwingUtilities.invokeAndWait(() -> {
			frame.getDataManager().close();
			frame.dispose();
		});
		frame = null;
		// The new DataManager lists the accounts in their saved order; the first is the default
		// and is also made active.
		DataManager reopened = new DataManager();
		List<Account> stored = reopened.getAccounts();
		assertEquals(2, stored.size());
		assertEquals("New account 2", stored.get(0).getName());
		assertTrue(stored.get(0).isDefault());
		assertEquals(Language.german, stored.get(0).getLanguage());
		assertEquals("New account", stored.get(1).getName());
		assertFalse(stored.get(1).isDefault());
		assertEquals(Language.english, stored.get(1).getLanguage());
		assertEquals(stored.get(0), reopened.getActiveAccount());
		reopened.close();
	}

	@Test
	void anAccountAddedAfterADeleteMovesAboveTheLastOne(@TempDir Path dir) throws Exception {
		TestDatabase.create(dir);
		DataManager setup = new DataManager();
		// Each account's index is the count stored before it, giving A 0, B 1 and C 2, with B as
		// the only default.
		for (String name : List.of("A", "B", "C")) {
			Account account = new Account();
			account.setName(name);
			account.setLanguage(Language.english);
			account.setDefault(name.equals("B"));
			account.setIndex(setup.getAccounts().size());
			setup.save(account);
		}
		setup.commit();
		setup.close();
		SwingUtilities.invokeAndWait(() -> frame = new MainFrame());
		editAccounts((box, table, model) -> {
			// Removes A through the model, leaving B and C in rows 0 and 1; Add then appends the
			// new account as row 2.
			model.removeRows(new int[] { 0 });
			press(box, "Add");
			// C becomes the default; B, which is not edited further, loses the flag.
			table.setValueAt(Boolean.TRUE, 1, AccountTableModel.DEFAULT);
			// Moves the new account above C, giving B, New account, C, the order the reopened data
			// must show.
			click(table, 2, AccountTableModel.UP);
		});
		// Only the DataManager is closed here; the frame is disposed in the cleanup.
		SwingUtilities.invokeAndWait(() -> frame.getDataManager().close());
		TestDatabase.newRun();
		DataManager reopened = new DataManager();
		// The new account's place and the cleared flag on B both have to survive the reopen.
		assertEquals(List.of("B", "New account", "C"), reopened.getAccounts().stream().map(Account::getName).toList());
		assertEquals(List.of("C"), reopened.getAccounts().stream().filter(Account::isDefault).map(Account::getName).toList());
		reopened.close();
	}

	/**
	 * Reads a message file from the classpath as UTF-8, so non-ASCII texts load unchanged, and
	 * fails with the file's name when it is missing.
	 */
	private static Properties bundle(String name) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = AccountsJobsTest.class.getResourceAsStream("/belvevan/i18n/" + name + ".properties")) {
			assertNotNull(in, name);
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return properties;
	}

	@Test
	void bothBundlesHoldTheSameKeysAndEveryShownEnumName() throws Exception {
		Properties english = bundle("Messages");
		Properties german = bundle("Messages_de");
		// Both files must define exactly the same keys, so no text is missing in either language.
		assertEquals(english.keySet(), german.keySet());
		List<Enum<?>> shown = new ArrayList<>();
		for (Class<? extends Enum<?>> type : List.of(Language.class, Flavor.class, SearchOption.class, AttackStatus.class,
				BlackHoleLevel.class, Priority.class, Status.class, Ship.class, Defense.class, Resource.class, Building.class)) {
			shown.addAll(List.of(type.getEnumConstants()));
		}
		// Each constant's plain name must be a key; since the key sets are equal, the German file
		// has it too.
		for (Enum<?> constant : shown) {
			assertTrue(english.containsKey(constant.name()), constant.getDeclaringClass().getSimpleName() + "." + constant);
		}
		// The bundle each language loads must carry that language's own locale, which a lookup
		// that fell back to the German system locale would not.
		for (Language language : Language.values()) {
			assertEquals(language.getLocale().getLanguage(), language.getResourceBundle().getLocale().getLanguage());
		}
		assertEquals("Accounts...", Language.english.getResourceBundle().getString("MainFrame.accounts"), "English on a German system");
		assertEquals("Konten...", Language.german.getResourceBundle().getString("MainFrame.accounts"));
	}
}
