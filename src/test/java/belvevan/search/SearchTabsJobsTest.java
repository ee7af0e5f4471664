/*
 * Checks the planet, black hole, spy report and battle report search tabs of a MainFrame, with
 * each test working on the event dispatch thread through TestDatabase.edt. setUp saves a default
 * English retro account through a separate DataManager, then imports six documents: the galaxy,
 * spy and battle samples, and copies of them rewritten by plain string replacement into a second
 * system with other ids and names. Helpers read table rows in view order, sort entity names, find
 * buttons by their translated label and find components by type in the component tree.
 */
package belvevan.search;

import static belvevan.TestDatabase.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.TestDatabase;
import belvevan.components.EnumWrapper;
import belvevan.components.Flavor;
import belvevan.components.Position;
import belvevan.components.PositionField;
import belvevan.components.Priority;
import belvevan.components.SearchOption;
import belvevan.datatransfer.DataServer;
import belvevan.i18n.Language;
import belvevan.persistence.Account;
import belvevan.persistence.Alliance;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;
import belvevan.table.BattleReportTableModel;
import belvevan.table.BlackHoleTableModel;
import belvevan.table.PlanetTableModel;
import belvevan.table.SpyReportTableModel;

/**
 * The four search tabs (M3-M6) of a MainFrame on a fresh database with one english retro account.
 * Imported: the sample system 3:5 (level 2 black hole; Kelvin [3:5:1] of Bea in Night Owls, Second
 * Home [3:5:2] of Cem) and a copy at 3:7 (level 4 black hole; [3:7:1] of Dan in Day Owls, [3:7:2]
 * of Cem); the sample spy and battle reports on [3:5:1] and a copy of each on [3:7:2].
 */
class SearchTabsJobsTest {

	private MainFrame frame;
	private DataManager dataManager;

	@BeforeEach
	void setUp(@TempDir Path dir) throws Exception {
		System.setProperty("belvevan.http.port", "0");
		TestDatabase.create(dir);
		DataManager setup = new DataManager();
		Account account = new Account();
		account.setName("Aldo");
		account.setLanguage(Language.english);
		account.setFlavor(Flavor.retro);
		account.setDefault(true);
		setup.save(account);
		setup.commit();
		setup.close();
		String galaxy = TestDatabase.sample("galaxy.json");
		String spy = TestDatabase.sample("spyreport.json");
		String battle = TestDatabase.sample("battlereport.json");
		// Besides moving the copies to system 7, the replacements change the report ids and, in
		// the galaxy copy, the player and alliance names and ids, so each copy is stored as
		// separate rows and does not merge with the original.
		String[] documents = { galaxy, spy, battle,
				galaxy.replace("\"system\": 5", "\"system\": 7").replace("3:5:", "3:7:").replace("\"level\": 2", "\"level\": 4")
						.replace("Bea", "Dan").replace("4711", "4811").replace("Night Owls", "Day Owls").replace("\"id\": 77", "\"id\": 78"),
				spy.replace("300501", "300702").replace("90001", "90011"),
				battle.replace("300501", "300702").replace("90002", "90012").replace("\"Bea\"", "\"Cem\"") };
		// The frame is built and the documents are imported on the event dispatch thread; the
		// block returns null because edt expects a value.
		edt(() -> {
			frame = new MainFrame();
			dataManager = frame.getDataManager();
			for (String document : documents)
				assertEquals(DataServer.State.stored, DataServer.importDocument(frame, document).getState());
			return null;
		});
	}

	@AfterEach
	void tearDown() throws Exception {
		// The DataManager is closed before the windows are disposed, both on the event dispatch
		// thread.
		edt(() -> {
			dataManager.close();
			for (Window window : Window.getWindows())
				window.dispose();
			return null;
		});
	}

	@Test
	void planetTabOpensSearchesFromTheGalaxyPopupAndDeletingRemovesOwnersLeftWithoutPlanets() throws Exception {
		edt(() -> {
			PlanetSummaryPane summary = find(frame.getTabbedPane(), PlanetSummaryPane.class).get(0);
			Planet kelvin = dataManager.getPlanetHere(300501);
			Player cem = dataManager.getPlanetHere(300502).getOwner();

			// A search by owner lists both of this player's planets, the original at 300502 and
			// the copy at 300702.
			summary.actionNew(cem);
			assertEquals(List.of(300502, 300702), planetRows(summary));
			// The alliance search lists only 300501, since the copied system belongs to a
			// differently named alliance.
			summary.actionNew(kelvin.getOwner().getAlliance());
			assertEquals(List.of(300501), planetRows(summary));
			// one system: slots 1 to 16 of 3:7 (slot 3 is the unowned event planet)
			summary.actionNew(new Position(3, 7, 9));
			assertEquals(List.of(300701, 300702, 300703), planetRows(summary));

			// Deleting every planet of the 3:7 search cascades: the copy's player and alliance
			// lose their only planet and are removed, while the owner of 300502 keeps a planet and
			// stays. An alliance with an empty name is still stored.
			button(summary.pane.getSelectedComponent(), "deleteAll").doClick();
			assertEquals(List.of(), planetRows(summary));
			assertEquals(List.of("Bea", "Cem"), names(dataManager.getPlayers(), Player::getName));
			assertEquals(List.of("", "Night Owls"), names(dataManager.getAlliances(), Alliance::getName));
			assertEquals(List.of(300501, 300502, 300503), names(dataManager.getPlanets(), Planet::getPosition));
			return null;
		});
	}

	@Test
	void blackHoleTabFindsTheBlackHoleOfOneSystem() throws Exception {
		edt(() -> {
			BlackHoleSummaryPane summary = find(frame.getTabbedPane(), BlackHoleSummaryPane.class).get(0);
			frame.getTabbedPane().setSelectedComponent(summary);
			BlackHolePane pane = (BlackHolePane) summary.pane.getSelectedComponent();
			// The search-option box is recognised by its first item wrapping a SearchOption, and
			// it is set to search by systems.
			for (JComboBox<?> box : find(pane, JComboBox.class))
				if (box.getItemAt(0) instanceof EnumWrapper && ((EnumWrapper<?>) box.getItemAt(0)).getBase() instanceof SearchOption)
					box.setSelectedItem(new EnumWrapper<SearchOption>(dataManager, SearchOption.systems));
			// Every position field is set to 3:7:0, so both ends of the range cover system 3:7.
			for (PositionField field : find(pane, PositionField.class))
				field.setPosition(new Position(3, 7, 0));
			pane.getSearchButton().doClick();
			BlackHoleTableModel model = (BlackHoleTableModel) pane.getTable().getModel();
			// Only the black hole at slot 0 of 3:7 is found, not the one in 3:5.
			assertEquals(List.of(300700), rows(pane.getTable(), i -> model.getRow(i).getPosition()));
			return null;
		});
	}

	@Test
	void reportTabsSearchThePlanetsSystemStoreTheEditedPriorityAndDeleteSelectedRows() throws Exception {
		edt(() -> {
			Planet secondHome = dataManager.getPlanetHere(300702);
			SpyReportSummaryPane spies = find(frame.getTabbedPane(), SpyReportSummaryPane.class).get(0);
			// A search from a planet covers its system, so only the copied report at 300702 is
			// listed.
			spies.actionNew(secondHome);
			SpyReportPane spyPane = (SpyReportPane) spies.pane.getSelectedComponent();
			SpyReportTableModel spyModel = (SpyReportTableModel) spyPane.getTable().getModel();
			assertEquals(List.of(300702), rows(spyPane.getTable(), i -> spyModel.getRow(i).getPosition()));

			BattleReportSummaryPane battles = find(frame.getTabbedPane(), BattleReportSummaryPane.class).get(0);
			battles.actionNew(secondHome);
			BattleReportPane battlePane = (BattleReportPane) battles.pane.getSelectedComponent();
			JTable table = battlePane.getTable();
			BattleReportTableModel battleModel = (BattleReportTableModel) table.getModel();
			assertEquals(List.of(300702), rows(table, i -> battleModel.getRow(i).getPosition()));

			// the priority column (model 6) as the cell editor hands it over
			table.setValueAt(Priority.high, 0, table.convertColumnIndexToView(6));
			Position first = new Position(3, 7, 1), last = new Position(3, 7, 16);
			// The check uses slots 1 to 16 of 3:7; setting high stores the priority, so one battle
			// report matches.
			assertEquals(1, dataManager.findBattleReportsBySystemsAndPriority(first, last, Priority.high).size());
			// "---" clears the priority, so the same search finds nothing.
			table.setValueAt("---", 0, table.convertColumnIndexToView(6));
			assertEquals(0, dataManager.findBattleReportsBySystemsAndPriority(first, last, Priority.high).size());

			// Deleting the selected first row removes the 300702 spy report and leaves only the
			// original at 300501.
			spyPane.getTable().setRowSelectionInterval(0, 0);
			button(spyPane, "delete").doClick();
			assertEquals(List.of(300501), names(dataManager.getSpyReports(), r -> r.getPosition()));
			return null;
		});
	}

	private static List<Integer> planetRows(PlanetSummaryPane summary) {
		JTable table = ((PlanetPane) summary.pane.getSelectedComponent()).getTable();
		PlanetTableModel model = (PlanetTableModel) table.getModel();
		return rows(table, i -> model.getRow(i).getPosition());
	}

	/** Model rows in view order. */
	private static List<Integer> rows(JTable table, IntFunction<Integer> position) {
		List<Integer> rv = new ArrayList<>();
		for (int i = 0; i < table.getRowCount(); i++)
			rv.add(position.apply(table.convertRowIndexToModel(i)));
		return rv;
	}

	private static <T, V extends Comparable<V>> List<V> names(List<T> items, Function<T, V> name) {
		// Sorted, so the comparison does not depend on the order in which DataManager returns the
		// entities.
		return items.stream().map(name).sorted().collect(Collectors.toList());
	}

	private AbstractButton button(Component pane, String key) {
		// Buttons are found by their translated label, so the lookup works in whatever language
		// the account uses.
		String text = dataManager.getI18nText(key);
		for (AbstractButton button : find(pane, AbstractButton.class))
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + text);
	}

	private static <T> List<T> find(Component root, Class<T> type) {
		List<T> rv = new ArrayList<>();
		// The root itself is included, and children are searched depth first.
		if (type.isInstance(root))
			rv.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				rv.addAll(find(child, type));
		return rv;
	}
}
