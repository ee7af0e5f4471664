/*
 * Tests the two export and import paths through MainFrame's real menus: data comes in through
 * DataServer.importDocument, notes are added directly through DataManager, then a menu item is
 * clicked, a file chosen in the JFileChooser and any JOptionPane answered. Dialogs are modal, so
 * menu clicks are posted with invokeLater while the test thread polls the open windows and answers
 * on the event thread. describe flattens every account's records into sorted lines, which lets a
 * whole database be compared before and after a round trip. Hand-built gzip files cover the
 * version and language checks and name-based linking in files without ids.
 */
package belvevan;

import static belvevan.TestDatabase.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.components.Flavor;
import belvevan.components.Priority;
import belvevan.datatransfer.DataServer;
import belvevan.i18n.Language;
import belvevan.persistence.Account;
import belvevan.persistence.BattleReport;
import belvevan.persistence.BlackHole;
import belvevan.persistence.DbObject;
import belvevan.persistence.Notable;
import belvevan.persistence.Note;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;
import belvevan.persistence.SpyReport;

/**
 * File > Export/Import DB (M11) and Tools > Export/Import (M12), driven through MainFrame's menus
 * and file chooser on data stored the way the HTTP transfer stores it.
 */
class ExportImportJobsTest {

	private MainFrame frame;

	@BeforeAll
	static void noFixedPort() {
		// Set once before any MainFrame is built, since system properties are global to the JVM.
		System.setProperty("belvevan.http.port", "0");
	}

	@AfterEach
	void closeFrame() throws Exception {
		// Every window is disposed, not only the frame, so a chooser or option pane left open by a
		// failing test does not reach the next one.
		if (frame != null) {
			SwingUtilities.invokeAndWait(() -> {
				frame.getDataManager().close();
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	/** Starts on a new database with two english retro accounts; Zoe is the default. */
	private DataManager start(Path dir) throws Exception {
		TestDatabase.create(dir);
		edt(() -> {
			frame = new MainFrame();
			frame.setVisible(true);
			// The first account gets index 0 and the second index 1 plus the default flag;
			// updateAccounts then refreshes the frame's account list so both can be selected.
			for (String name : List.of("Aldo", "Zoe")) {
				Account account = new Account();
				account.setName(name);
				account.setLanguage(Language.english);
				account.setFlavor(Flavor.retro);
				account.setDefault(name.equals("Zoe"));
				account.setIndex(name.equals("Zoe") ? 1 : 0);
				frame.getDataManager().save(account);
			}
			frame.getDataManager().commit();
			frame.updateAccounts();
			return null;
		});
		// Read after edt has returned, so the frame and its DataManager exist.
		return frame.getDataManager();
	}

	/** Selects the account in the account row, as the user does. */
	private void select(String name) throws Exception {
		// The first combo box in the content pane is taken as the account selector; selecting an
		// item there switches the active account, which the assertion below checks.
		edt(() -> {
			JComboBox<?> box = find(frame.getContentPane(), JComboBox.class);
			for (int i = 0; i < box.getItemCount(); i++)
				if (box.getItemAt(i) instanceof Account && ((Account) box.getItemAt(i)).getName().equals(name))
					box.setSelectedIndex(i);
			return null;
		});
		assertEquals(name, frame.getDataManager().getActiveAccount().getName());
	}

	/**
	 * Feeds a sample document through the same entry the HTTP transfer uses; any state other than
	 * stored fails the test.
	 */
	private void post(String sample) throws Exception {
		String text = TestDatabase.sample(sample);
		assertEquals(DataServer.State.stored, edt(() -> DataServer.importDocument(frame, text)).getState());
	}

	/**
	 * Replaces the record's notes with one new note, clears its retain flag and commits at once,
	 * so each note is stored before the next step.
	 */
	private static <T extends DbObject<T> & Notable<T>> void note(DataManager dataManager, T record, String text) throws Exception {
		Note note = new Note();
		note.setText(text);
		record.setNotes(note);
		record.setRetainNotes(false);
		dataManager.save(record);
		dataManager.commit();
	}

	/**
	 * Depth-first search that returns the first match, a parent before its children, or null when
	 * there is none.
	 */
	private static <T extends Component> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Looks through every showing window, modal dialogs included, for a component of the type.
	 */
	private static <T extends Component> T showing(Class<T> type) {
		for (Window window : Window.getWindows())
			if (window.isShowing() && find(window, type) != null)
				return find(window, type);
		return null;
	}

	/**
	 * Polls from the test thread up to 200 times, 50 ms apart, so a dialog has about 10 seconds to
	 * appear before the test fails.
	 */
	private static <T extends Component> T await(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			T found = showing(type);
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * Walks menus and their popup menus recursively, so items in submenus are found; the first
	 * item with the exact text wins.
	 */
	private JMenuItem menuItem(MenuElement parent, String text) {
		for (MenuElement element : parent.getSubElements()) {
			if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText()))
				return (JMenuItem) element;
			JMenuItem found = menuItem(element, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks the menu item of this i18n key (it must be enabled) and picks the file in the chooser. */
	private void run(String key, File file) throws Exception {
		// The text comes from DataManager.getI18nText, the same lookup that labels the menu, so
		// the search follows the active language.
		JMenuItem item = edt(() -> menuItem(frame.getJMenuBar(), frame.getDataManager().getI18nText(key)));
		assertTrue(item.isEnabled(), key);
		// Posted rather than run with invokeAndWait, because the action opens a modal chooser that
		// would block the test thread until closed.
		SwingUtilities.invokeLater(item::doClick);
		JFileChooser chooser = await(JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(file);
			// Approving ends the chooser's modal loop, and the action goes on with the chosen file
			// on the event thread.
			chooser.approveSelection();
			return null;
		});
		// An empty task through edt serves as a barrier: it returns once the event thread has
		// reached it, after the work queued before it.
		edt(() -> null);
	}

	/** Answers the option pane the import shows. */
	private static void answer(int option) throws Exception {
		JOptionPane pane = await(JOptionPane.class);
		edt(() -> {
			// Setting the value closes the dialog JOptionPane built around the pane, and the
			// import continues with that answer.
			pane.setValue(option);
			return null;
		});
		edt(() -> null);
	}

	private static String text(Note note) {
		// A dash marks a record without notes in describe's lines.
		return note == null ? "-" : note.getText();
	}

	/** Every stored record of every account with the fields the export carries. */
	private String describe() throws Exception {
		// Each line starts with the account name and the lines are sorted, so the result does not
		// depend on the order in which DataManager returns records.
		return edt(() -> {
			DataManager dataManager = frame.getDataManager();
			List<String> lines = new ArrayList<String>();
			for (Account a : dataManager.getAccounts()) {
				String n = a.getName() + " ";
				lines.add(n + a.isDefault() + " " + a.getLanguage() + " " + a.getFlavor() + " " + a.isOutpost());
				for (Planet p : dataManager.getPlanets(a.getId())) {
					// Owner, player notes and alliance fields are added only for planets that have
					// an owner.
					Player o = p.getOwner();
					lines.add(n + p.getPosition() + " " + p.getName() + " " + p.hasAsteroid() + " " + p.isEvent() + " " + p.getDebris()
							+ " " + text(p.getNotes()) + (o == null ? "" : " " + o.getName() + " " + o.getPlayerId() + " " + o.getPoints()
							+ " " + o.getStatus() + " " + o.getSecondaryStatus() + " " + text(o.getNotes()) + " " + o.getAlliance().getName()
							+ " " + o.getAlliance().getTag() + " " + text(o.getAlliance().getNotes())));
				}
				for (BlackHole b : dataManager.getBlackHoles(a.getId()))
					lines.add(n + b.getPosition() + " " + b.getLevel() + " " + b.isSetup() + " " + b.getPower() + " " + b.getShips());
				for (SpyReport r : dataManager.getSpyReports(a.getId()))
					lines.add(n + r.getCreationTime() + " " + r.getPosition() + " " + r.getFlag() + " " + text(r.getNotes()) + " " + r.getData());
				for (BattleReport r : dataManager.getBattleReports(a.getId()))
					lines.add(n + r.getCreationTime() + " " + r.getAttacker() + " " + r.getDefender() + " " + text(r.getNotes()) + " " + r.getData());
			}
			Collections.sort(lines);
			return String.join("\n", lines);
		});
	}

	@Test
	void exportDbWritesAllAccountsAndImportDbRebuildsThemWithDefaultActive(@TempDir Path dir) throws Exception {
		DataManager dataManager = start(dir);
		select("Aldo");
		post("galaxy.json");
		post("spyreport.json");
		edt(() -> {
			// The first account's planet, its owner and its spy report, now flagged high, get
			// notes with XML special characters, a line break and text that already looks like an
			// entity, all of which must come back unchanged.
			Planet kelvin = dataManager.getPlanetHere(300501);
			note(dataManager, kelvin, "Farm <5k> & \"raid\" 'Tue'\nliteral &lt; stays");
			note(dataManager, kelvin.getOwner(), "player note");
			SpyReport spy = dataManager.getSpyReports().get(0);
			spy.setFlag(Priority.high);
			note(dataManager, spy, "spy note");
			return null;
		});
		select("Zoe");
		post("galaxy.json");
		post("battlereport.json");
		// The second account adds notes on a battle report and on an alliance.
		edt(() -> {
			note(dataManager, dataManager.getBattleReports().get(0), "battle note");
			note(dataManager, dataManager.getPlanetHere(300501).getOwner().getAlliance(), "alliance note");
			return null;
		});
		String before = describe();
		// Confirms notes and report data are stored before the export, so the final comparison
		// cannot pass on two empty states; "high spy note" appears because describe writes the
		// flag just before the notes.
		for (String part : List.of("literal &lt; stays", "player note", "high spy note", "battle note", "alliance note", "smallFighter=300"))
			assertTrue(before.contains(part), part);

		File file = dir.resolve("all.dbz").toFile();
		run("MainFrame.menu.file.exportDb", file);
		assertTrue(file.length() > 0);

		// Back to an archive without accounts, the only state that offers File > Import DB.
		edt(() -> {
			for (Account account : dataManager.getAccounts())
				dataManager.delete(account);
			dataManager.commit();
			frame.updateAccounts();
			frame.updatePane();
			return null;
		});
		assertNull(dataManager.getActiveAccount());
		run("MainFrame.menu.file.importDb", file);

		// The rebuilt database must describe line for line like the one exported.
		assertEquals(before, describe());
		assertEquals("Zoe", dataManager.getActiveAccount().getName(), "default account active");
		// Once accounts exist again, Import DB is no longer offered.
		assertFalse(edt(() -> menuItem(frame.getJMenuBar(), dataManager.getI18nText("MainFrame.menu.file.importDb")).isEnabled()));
	}

	@Test
	void accountImportMergesNotesIntoStoredRecords(@TempDir Path dir) throws Exception {
		DataManager dataManager = start(dir);
		select("Zoe");
		post("galaxy.json");
		post("spyreport.json");
		edt(() -> {
			note(dataManager, dataManager.getPlanetHere(300501), "from Zoe");
			note(dataManager, dataManager.getSpyReports().get(0), "spy from Zoe");
			return null;
		});
		File planets = dir.resolve("planets.dbz").toFile();
		File spies = dir.resolve("spies.dbz").toFile();
		// A file that cannot be written is reported.
		run("MainFrame.menu.tools.export.planet", dir.resolve("missing").resolve("planets.dbz").toFile());
		assertEquals(JOptionPane.ERROR_MESSAGE, await(JOptionPane.class).getMessageType());
		answer(JOptionPane.OK_OPTION);
		// Each export writes the active account's data of its kind to its own file.
		run("MainFrame.menu.tools.export.planet", planets);
		run("MainFrame.menu.tools.export.spy", spies);

		select("Aldo");
		post("galaxy.json");
		edt(() -> {
			note(dataManager, dataManager.getPlanetHere(300501), "Aldo's own");
			return null;
		});
		// The file's account is Zoe, so the import asks first.
		run("MainFrame.menu.tools.import", planets);
		answer(JOptionPane.YES_OPTION);
		// Imported notes are appended after the stored ones, separated by a line break.
		assertEquals("Aldo's own\nfrom Zoe", text(dataManager.getPlanetHere(300501).getNotes()));
		// Importing the same file again adds nothing.
		run("MainFrame.menu.tools.import", planets);
		answer(JOptionPane.YES_OPTION);
		assertEquals("Aldo's own\nfrom Zoe", text(dataManager.getPlanetHere(300501).getNotes()));
		assertEquals("Second Home", dataManager.getPlanetHere(300502).getName());

		// The selected account had no spy report, so the import adds one, carrying the note from
		// the file.
		run("MainFrame.menu.tools.import", spies);
		answer(JOptionPane.YES_OPTION);
		List<SpyReport> reports = dataManager.getSpyReports();
		assertEquals(1, reports.size());
		assertEquals("spy from Zoe", text(reports.get(0).getNotes()));
	}

	/**
	 * Minimal black-hole record; the number of stored black holes then shows whether a file was
	 * taken.
	 */
	private static final String BLACK_HOLE = "<BlackHole position=\"300500\" level=\"1\" time=\"1\"/>";

	/**
	 * Writes a gzip-compressed XML file whose root carries the version and whose single account
	 * has the given language; the file name joins version and language, such as 3.0.0german.dbz,
	 * so each call gets its own file. Records are inserted as given, so callers pass XML that is
	 * already escaped.
	 */
	private static File dbz(Path dir, String version, String language, String records) throws Exception {
		String xml = "<BelveVan version=\"" + version + "\"><Account name=\"Aldo\" language=\"" + language
				+ "\" flavor=\"retro\" outpost=\"false\">" + records + "</Account></BelveVan>";
		File file = dir.resolve(version + language + ".dbz").toFile();
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file.toPath()))) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	@Test
	void accountImportRefusesMismatchAndAsksForTooOldVersion(@TempDir Path dir) throws Exception {
		DataManager dataManager = start(dir);
		select("Aldo");
		// A file in another language than the selected English account is refused with an error
		// pane.
		run("MainFrame.menu.tools.import", dbz(dir, "3.0.0", "german", BLACK_HOLE));
		assertEquals(JOptionPane.ERROR_MESSAGE, await(JOptionPane.class).getMessageType());
		answer(JOptionPane.OK_OPTION);
		// Version 1.9.0 raises a question; answering NO leaves no black hole stored.
		run("MainFrame.menu.tools.import", dbz(dir, "1.9.0", "english", BLACK_HOLE));
		answer(JOptionPane.NO_OPTION);
		assertEquals(0, dataManager.getBlackHoles().size());

		// One major version behind is imported without asking.
		run("MainFrame.menu.tools.import", dbz(dir, "2.0.0", "english", BLACK_HOLE));
		// showing instead of await, because no pane is expected; one that did appear is answered
		// NO first so its modal loop ends before the assertion fails.
		JOptionPane asked = showing(JOptionPane.class);
		if (asked != null)
			answer(JOptionPane.NO_OPTION);
		assertNull(asked, "no question for 2.0.0");
		assertEquals(1, dataManager.getBlackHoles().size());
	}

	@Test
	void accountImportOfAFileWithoutIdsFindsOwnerAndAllianceByTheirEscapedNames(@TempDir Path dir) throws Exception {
		DataManager dataManager = start(dir);
		select("Aldo");
		// The export writes names escaped once more inside the XML attribute.
		run("MainFrame.menu.tools.import", dbz(dir, "3.0.0", "english", "<Planet name=\"Home\" position=\"300501\" owner=\"A&amp;amp;B\"/>"
				+ "<Player name=\"A&amp;amp;B\" alliance=\"X&amp;amp;Y\"/><Alliance name=\"X&amp;amp;Y\"/>"));
		// The file matches the selected account's name, language and version rules, so no question
		// is asked.
		assertNull(showing(JOptionPane.class));
		Player owner = dataManager.getPlanetHere(300501).getOwner();
		// The XML parser turns "A&amp;amp;B" into "A&amp;B" and the import unescapes it once more;
		// the owner is then found through the player of that name, and the alliance the same way.
		assertEquals("A&B", owner.getName());
		assertEquals("X&Y", owner.getAlliance().getName());
	}
}
