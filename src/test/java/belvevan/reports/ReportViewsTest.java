/*
 * Drives the battle and spy report windows and SpyReportParser on a MainFrame built over a fresh
 * database for each test. setUp saves and commits a default English nexus account through a
 * separate DataManager and closes it before the frame opens its own. Reports arrive either through
 * DataServer.importDocument with a sample JSON document, or as plain text saved directly. Views
 * are built and clicked on the event dispatch thread through invokeAndWait or onEdt, and the
 * helpers texts and find walk the component tree so tests can compare what the windows show.
 */
package belvevan.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.fasterxml.jackson.jr.ob.JSON;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.TestDatabase;
import belvevan.components.Building;
import belvevan.components.Defense;
import belvevan.components.Flavor;
import belvevan.components.NoteBox;
import belvevan.components.Ship;
import belvevan.datatransfer.DataServer;
import belvevan.i18n.Language;
import belvevan.persistence.Account;
import belvevan.persistence.BattleReport;
import belvevan.persistence.SpyReport;

/**
 * The report viewers and the spy report parser, fed the way the program feeds them: documents
 * imported through the HTTP import routine, text reports saved as the XML import saves them.
 */
class ReportViewsTest {
	private MainFrame mainFrame;
	private DataManager dataManager;

	@BeforeEach
	void setUp(@TempDir Path dir) throws Exception {
		// Set before the MainFrame is built, so the frame sees port 0; for Java server sockets,
		// port 0 asks the system for any free port.
		System.setProperty("belvevan.http.port", "0");
		TestDatabase.create(dir);
		DataManager setup = new DataManager();
		Account account = new Account();
		account.setName("Aldo");
		account.setLanguage(Language.english);
		account.setFlavor(Flavor.nexus);
		// Marked default so that the frame's DataManager has an active account; the tests call
		// getActiveAccountId without choosing one.
		account.setDefault(true);
		setup.save(account);
		// Committed and closed before the frame starts, so the frame's own DataManager finds the
		// account.
		setup.commit();
		setup.close();
		// Swing components are created on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> mainFrame = new MainFrame());
		dataManager = mainFrame.getDataManager();
	}

	@AfterEach
	void tearDown() throws Exception {
		// Every window is disposed on the event dispatch thread before the frame's DataManager is
		// closed.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
		dataManager.close();
	}

	private void importSample(String name) throws Exception {
		String text = TestDatabase.sample(name);
		AtomicReference<DataServer.Result> result = new AtomicReference<>();
		// The import runs on the event dispatch thread; the assertion passes the result's detail
		// as its message, so a failed import explains itself.
		SwingUtilities.invokeAndWait(() -> result.set(DataServer.importDocument(mainFrame, text)));
		assertEquals(DataServer.State.stored, result.get().getState(), result.get().getDetail());
	}

	/**
	 * Builds a view on the event dispatch thread and returns it to the test thread. A checked
	 * exception from the Callable is wrapped because the Runnable cannot throw it; invokeAndWait
	 * then rethrows it as an InvocationTargetException.
	 */
	private <V extends ReportView<?>> V onEdt(Callable<V> create) throws Exception {
		AtomicReference<V> view = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				view.set(create.call());
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		return view.get();
	}

	/** Texts of the labels of exactly this class: ReportLabel for lines, ReportText for table cells. */
	private static List<String> texts(Container container, Class<? extends JLabel> kind) {
		List<String> texts = new ArrayList<>();
		for (Component component : container.getComponents()) {
			// The class is compared exactly instead of with instanceof, so a subclass of the label
			// type is not collected with it.
			if (component.getClass() == kind) {
				texts.add(((JLabel) component).getText());
			}
			// Recurses into every child container depth first, so the list follows the order in
			// which the components were added.
			if (component instanceof Container) {
				texts.addAll(texts((Container) component, kind));
			}
		}
		return texts;
	}

	@Test
	void battleReportInJsonShowsEveryRoundAndTheResult() throws Exception {
		importSample("battlereport.json");
		BattleReport report = dataManager.getBattleReports(dataManager.getActiveAccountId()).get(0);

		PrintStream err = System.err;
		// Anything the view prints to stderr while it is built ends up in this buffer; stderr is
		// restored in finally even if construction throws.
		ByteArrayOutputStream swallowed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(swallowed, true));
		BattleReportView view;
		try {
			view = onEdt(() -> new BattleReportView(report, mainFrame));
		} finally {
			System.setErr(err);
		}
		assertEquals("", swallowed.toString(), "the catch of getBattlePanelJSON swallowed an exception");
		assertEquals("Battle report [3:5:1] 2024-05-02 08:15:00", view.getTitle());
		List<String> lines = texts(view.getContentPane(), ReportLabel.class);
		for (String expected : new String[] { "Attacker Aldo [101207] Home", "Defender Bea [300501] Asteroid", "Round - First strike -",
				"The bombers wiped out 7 units.", "Round - 1 -", "The attacking fleet fires with a total force of 9,000.", "Round - 2 -",
				"Destroyed!", "The battle is won by the attacker.", "Plunder: 1,000 iron, 2,000 metal, 300 kryptonite, 0 spice.",
				"Losses of the defender: 43 units.", "A rubble field of 12,000 metal and 8,000 kryptonite is left.",
				"The chance of an asteroid was 3 %." }) {
			assertTrue(lines.contains(expected), expected + " missing in " + lines);
		}
		// round 1 of the attacker: count, then (research level + 10) * base / 10
		List<String> cells = texts(view.getContentPane(), ReportText.class);
		// The cells are joined with "|", so a run of neighbouring cells is matched as one
		// sequence.
		assertTrue(String.join("|", cells).contains("Number|120|3|Firepower|75|450"), cells.toString());

		// a defender's win carries no plunder, and without a first strike that section is left out
		Map<String, Object> document = JSON.std.mapFrom(report.getData());
		document.put("winner", "2");
		document.remove("firstStrike");
		document.remove("stolen");
		report.setData(JSON.std.asString(document));
		// A new view is built from the edited data, so the first view's labels play no part.
		lines = texts(onEdt(() -> new BattleReportView(report, mainFrame)).getContentPane(), ReportLabel.class);
		assertTrue(lines.contains("The battle is won by the defender."), lines.toString());
		assertTrue(lines.contains("The chance of an asteroid was 3 %."), lines.toString());
		assertFalse(lines.contains("Round - First strike -"), lines.toString());
	}

	@Test
	void plainTextReportsShowTheirLinesAndTables() throws Exception {
		BattleReport battle = new BattleReport();
		battle.setAccount(dataManager.getActiveAccountId());
		battle.setPosition(300502);
		battle.setCreationTime(1268597465000L);
		battle.setAttacker("Aldo");
		battle.setDefender("Cem");
		// Lines without a tab become labels, and lines with tabs become cells of a table.
		battle.setData("Messages\tFleet\nBattle report (2010-03-14 20:11:05)\nRound - 1 -\nType\tLaser tower\nNumber\t20\nDefender Cem\n"
				+ "Destroyed!\nThe battle is won by the attacker.\nType\tSmall fighter\nNumber\t48");
		dataManager.save(battle);
		SpyReport spy = new SpyReport();
		spy.setAccount(dataManager.getActiveAccountId());
		spy.setPosition(300502);
		spy.setCreationTime(1268422800000L);
		spy.setData("Spy report of Second Home [3:5:2]\nShips\nSmall fighter\t1,200\nBattleship\t1\nDefense\nLaser tower\t12\n");
		dataManager.save(spy);
		// Committed before the views read the reports back through getBattleReports and
		// getSpyReports.
		dataManager.commit();

		BattleReportView battleView = onEdt(() -> new BattleReportView(dataManager.getBattleReports(dataManager.getActiveAccountId()).get(0), mainFrame));
		// the text before the begin marker is dropped; a run of tab lines is one table, also at the end
		assertEquals(List.of("Battle report (2010-03-14 20:11:05)", "Round - 1 -", "Defender Cem", "Destroyed!", "The battle is won by the attacker."),
				texts(battleView.getContentPane(), ReportLabel.class));
		// The two runs of tab lines, one in the middle and one at the end, give two tables with
		// their cells in order.
		assertEquals(List.of("Type", "Laser tower", "Number", "20", "Type", "Small fighter", "Number", "48"),
				texts(battleView.getContentPane(), ReportText.class));

		SpyReportView spyView = onEdt(() -> new SpyReportView(dataManager.getSpyReports(dataManager.getActiveAccountId()).get(0), mainFrame));
		// Position 300502 shows as [3:5:2] in the title.
		assertTrue(spyView.getTitle().startsWith("Spy report [3:5:2] 2010-03-1"), spyView.getTitle());
		assertEquals(List.of("Small fighter", "1,200", "Battleship", "1", "Laser tower", "12"), texts(spyView.getContentPane(), ReportText.class));
		// The parser reads "1,200" as 1200 and maps the named ships and the defense to their enum
		// constants.
		assertEquals(Map.of(Ship.smallFighter, 1200L, Ship.battleship, 1L, Defense.laserTower, 12L), SpyReportParser.scanSpyReport(spy, dataManager));
	}

	@Test
	void noteEditedFromTheSpyReportViewIsSaved() throws Exception {
		importSample("spyreport.json");
		SpyReport report = dataManager.getSpyReports(dataManager.getActiveAccountId()).get(0);
		SpyReportView view = onEdt(() -> new SpyReportView(report, mainFrame));
		assertEquals("Spy report [3:5:1] 2024-05-01 12:34:56", view.getTitle());

		// Posts a double click at (5, 5) with invokeLater, so the test thread does not wait for
		// the click handler and can poll for the note window below.
		SwingUtilities.invokeLater(() -> view.notes.dispatchEvent(new MouseEvent(view.notes, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
		NoteBox<?> box = null;
		// Polls at most 100 times at 50 ms, about five seconds, for a showing NoteBox.
		for (int i = 0; i < 100 && box == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof NoteBox && window.isShowing()) {
					box = (NoteBox<?>) window;
				}
			}
		}
		assertNotNull(box, "no note box after a double click on the notes area");
		NoteBox<?> shown = box;
		// The text is typed and OK is clicked on the event dispatch thread; find with a null text
		// takes the first text area.
		SwingUtilities.invokeAndWait(() -> {
			((JTextArea) find(shown, JTextArea.class, null)).setText("fleet at home\nsecond line");
			((JButton) find(shown, JButton.class, "OK")).doClick();
		});
		// The notes label updates after the click, so the test polls for up to about five seconds
		// until it shows the new text.
		for (int i = 0; i < 100 && !view.notes.getText().contains("fleet"); i++) {
			Thread.sleep(50);
		}
		// The label shows the note on one line, with a leading space and " / " between the lines,
		// while the stored note keeps its newline.
		assertEquals(" fleet at home / second line", view.notes.getText());
		SpyReport stored = dataManager.getSpyReports(dataManager.getActiveAccountId()).get(0);
		assertEquals("fleet at home\nsecond line", stored.getNotes().getText());
	}

	private static Component find(Container container, Class<?> kind, String text) {
		for (Component component : container.getComponents()) {
			// When a text is given, the match is cast to JButton, so a text may only be passed
			// together with a button kind.
			if (kind.isInstance(component) && (text == null || text.equals(((JButton) component).getText()))) {
				return component;
			}
			if (component instanceof Container) {
				Component found = find((Container) component, kind, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void spyReportParserGivesShipsDefencesAndBuildingLevels() throws Exception {
		importSample("spyreport.json");
		SpyReport report = dataManager.getSpyReports(dataManager.getActiveAccountId()).get(0);
		assertEquals(Map.of(Ship.smallFighter, 120L, Ship.battleship, 3L, Defense.laserTower, 50L, Building.ironMine, 24L, Building.spiceMine, 12L,
				Building.fleetBase, 5L), SpyReportParser.scanSpyReport(report, dataManager));

		// new data under the same id (a report sent again) is read again, not taken from the cache;
		// unknown ids (s12) and zero counts are left out
		report.setData(report.getData().replace("\"s4\": 120, \"s13\": 3", "\"s12\": 7, \"s13\": 0").replace("\"d1\": 50", "\"d1\": 9"));
		// After the edit, only the changed defense count and the untouched building levels remain
		// in the map.
		assertEquals(Map.of(Defense.laserTower, 9L, Building.ironMine, 24L, Building.spiceMine, 12L, Building.fleetBase, 5L),
				SpyReportParser.scanSpyReport(report, dataManager));

		// an unreadable document gives an empty map instead of an exception (the galaxy view calls
		// it on every repaint)
		report.setData("{\"planet\": {\"ships\": [1, 2]}}");
		// The ships entry is an array instead of an object here.
		assertEquals(Map.of(), SpyReportParser.scanSpyReport(report, dataManager));
	}
}
