/*
 * Checks the rules DataManager and the report DAOs keep when saving and removing rows: merging by
 * game id or by name, note retention, cascade deletes, the shared report table, wide power values
 * and per-system minimum update times. One database is created for the whole class and one static
 * DataManager is opened after it and closed after every test. Each test first calls account(),
 * which saves and activates a fresh account. Results are read back either through DataManager or
 * through rows(), which runs raw SQL and turns each row into a pipe-joined string, so a whole
 * table can be compared as one list.
 */
package belvevan.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.DataManager;
import belvevan.TestDatabase;
import belvevan.components.Position;
import belvevan.components.Priority;
import belvevan.persistence.dao.BattleReportDao;
import belvevan.persistence.dao.SpyReportDao;

/**
 * The persistence rules the jobs rest on, through DataManager and the real DAOs on one Derby
 * database; each test works in an account of its own (the DAO caches live as long as the JVM).
 */
class DaoRulesTest {

	/**
	 * Static, so JUnit creates one directory before open() runs and shares it across all tests of
	 * the class.
	 */
	@TempDir
	static Path dir;
	private static DataManager dataManager;

	@BeforeAll
	static void open() throws Exception {
		// The database is created in the temporary directory before the DataManager is
		// constructed.
		TestDatabase.create(dir);
		dataManager = new DataManager();
	}

	@AfterAll
	static void close() {
		dataManager.close();
	}

	/**
	 * Saves a new account and makes it the active one, which account-scoped calls such as getCount
	 * and findMinTimes then work on; returns the id the save assigned.
	 */
	private static Long account(String name) throws Exception {
		Account account = new Account();
		account.setName(name);
		dataManager.save(account);
		dataManager.setActiveAccount(account);
		return account.getId();
	}

	/** Rows of a query as "col|col|..." strings. */
	private static List<String> rows(String sql, Object... params) throws Exception {
		// Parameters are bound by position, starting at 1 as JDBC requires.
		List<String> rows = new ArrayList<String>();
		try (PreparedStatement query = DatabaseFactory.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				query.setObject(i + 1, params[i]);
			}
			// The ResultSet is closed together with its statement at the end of the try block.
			ResultSet rs = query.executeQuery();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
					// getString gives null for an SQL NULL, and appending a null String writes
					// "null", which is why expectations contain entries like "-1|Free|null".
					row.append(c > 1 ? "|" : "").append(rs.getString(c));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	private static Alliance alliance(Long account, long allianceId, String name, String tag) throws Exception {
		Alliance alliance = new Alliance();
		alliance.setAccount(account);
		alliance.setAllianceId(allianceId);
		alliance.setName(name);
		alliance.setTag(tag);
		// Returns what save returns, so when save merges onto an existing row the caller sees that
		// row's id.
		return dataManager.save(alliance);
	}

	private static Player player(Long account, long playerId, String name, Alliance alliance) throws Exception {
		Player player = new Player();
		player.setAccount(account);
		player.setPlayerId(playerId);
		player.setName(name);
		player.setAlliance(alliance);
		return dataManager.save(player);
	}

	private static Planet planet(Long account, int position, Player owner, long time) throws Exception {
		Planet planet = new Planet();
		planet.setAccount(account);
		planet.setPosition(position);
		planet.setOwner(owner);
		planet.setUpdateTime(time);
		return dataManager.save(planet);
	}

	/**
	 * Builds an unsaved Note to attach to an entity before it is saved.
	 */
	private static Note note(String text) {
		Note note = new Note();
		note.setText(text);
		return note;
	}

	@Test
	void saveMergesByGameIdOrNameAndHandsOutLowIds() throws Exception {
		Long account = account("merge");
		Alliance owls = alliance(account, 77, "Night Owls", "NOWL");
		// A second save with game id 77 lands on the same row; the name becomes "Owls", while the
		// null tag leaves "NOWL" in place.
		assertEquals(owls.getId(), alliance(account, 77, "Owls", null).getId(), "same game id: same row");
		// without a game id the name is the key; each new one takes the next free low id
		Alliance free = alliance(account, -1, "Free", null);
		// "Free" takes ALLIANCEID -1 and "Other" takes -2; saving "Other" again with tag "OT"
		// merges by name and sets the tag.
		Alliance other = alliance(account, -1, "Other", null);
		assertEquals(other.getId(), alliance(account, -1, "Other", "OT").getId(), "same name: same row");
		assertEquals(List.of("77|Owls|NOWL", "-1|Free|null", "-2|Other|OT"),
				rows("SELECT ALLIANCEID, NAME, TAG FROM alliance WHERE ACCOUNT = ? ORDER BY ID", account),
				"a missing tag and a placeholder id keep the stored ones");

		// players: a placeholder id merges by name and keeps the game id; low ids are per table
		Player bea = player(account, 4711, "Bea", owls);
		// With -1 as game id, the player merges by name onto the row of the first player and keeps
		// 4711.
		assertEquals(bea.getId(), player(account, -1, "Bea", owls).getId());
		// Players start again at -1 even though alliances already used -1 and -2, so this row gets
		// -1 and the next one gets -2.
		player(account, -1, "Cem", free);
		player(account, -1, "Dan", free);
		assertEquals(List.of("4711|Bea|" + owls.getId(), "-1|Cem|" + free.getId(), "-2|Dan|" + free.getId()),
				rows("SELECT PLAYERID, NAME, ALLIANCE FROM player WHERE ACCOUNT = ? ORDER BY ID", account));
	}

	@Test
	void notesAreMergedOnlyWhenRetainIsSet() throws Exception {
		Long account = account("notes");
		Alliance stored = alliance(account, -1, "Owls", null);
		String[][] cases = { // incoming note, retain, stored note afterwards
				{ "abc", "false", "abc" }, { "xyz", "true", "abc\nxyz" }, { "xyz", "true", "abc\nxyz" },
				{ "abc\nxyz\nmore", "true", "abc\nxyz\nmore" }, // a longer text containing the stored one
				{ null, "true", "abc\nxyz\nmore" }, { "fresh", "false", "fresh" }, { null, "false", "null" } };
		// Trace: "abc" without retain replaces the text; "xyz" with retain is appended after a
		// newline; the same "xyz" again changes nothing, since the stored text already contains
		// it; a longer text holding the stored one replaces it; null with retain keeps the text;
		// "fresh" replaces it; null without retain clears it, which rows() shows as "null".
		for (String[] c : cases) {
			Alliance incoming = new Alliance();
			incoming.setAccount(account);
			incoming.setName("Owls");
			incoming.setNotes(c[0] != null ? note(c[0]) : null);
			incoming.setRetainNotes(Boolean.parseBoolean(c[1]));
			// No game id is set, so the merge goes by name, and every save must land on the one
			// row created above.
			assertEquals(stored.getId(), dataManager.save(incoming).getId());
			assertEquals(List.of(c[2]), rows("SELECT NOTES FROM alliance WHERE ACCOUNT = ?", account), c[0] + " " + c[1]);
		}
	}

	@Test
	void removePlanetsCascadeRemovesOwnersAndAlliancesLeftWithoutPlanets() throws Exception {
		Long account = account("cascade");
		Alliance a = alliance(account, 1, "A", null);
		Alliance b = alliance(account, 2, "B", null);
		Player p1 = player(account, 11, "P1", a);
		Player p2 = player(account, 12, "P2", a);
		Player p3 = player(account, 13, "P3", b);
		Planet first = planet(account, Position.createId(1, 1, 1), p1, 1);
		Planet second = planet(account, Position.createId(1, 1, 2), p1, 1);
		Planet third = planet(account, Position.createId(1, 1, 3), p2, 1);
		Planet fourth = planet(account, Position.createId(1, 1, 4), p3, 1);
		// UNION ALL puts player and alliance names in one list, sorted by its only column, so a
		// single comparison shows both tables.
		String names = "SELECT NAME FROM player WHERE ACCOUNT = ? UNION ALL SELECT NAME FROM alliance WHERE ACCOUNT = ? ORDER BY 1";

		// Removing the first planet leaves its owner with a second planet, so nothing else is
		// removed.
		dataManager.removePlanetsCascade(List.of(first));
		assertEquals(List.of("A", "B", "P1", "P2", "P3"), rows(names, account, account), "P1 still owns a planet");
		// The owners of the second and fourth planets are now left without planets and are
		// removed; the alliance of the fourth planet's owner loses its only member and is removed
		// too.
		dataManager.removePlanetsCascade(List.of(second, fourth));
		assertEquals(List.of("A", "P2"), rows(names, account, account), "A keeps a member, B has none left");
		dataManager.removePlanetsCascade(List.of(third));
		assertEquals(List.of(), rows(names, account, account));
		// All four planets of this account are gone.
		assertEquals(0, dataManager.getCount(Planet.class));
	}

	/**
	 * Fills the fields both report kinds share; the data holds the simple class name, so the rows
	 * of the two kinds differ in content.
	 */
	private static <T extends Report<T>> T report(T report, Long account) throws Exception {
		report.setAccount(account);
		report.setPosition(Position.createId(3, 5, 1));
		report.setCreationTime(1000);
		report.setData(report.getClass().getSimpleName());
		return dataManager.save(report);
	}

	@Test
	void spyAndBattleReportsStayApartInTheReportTable() throws Exception {
		Long account = account("reports");
		SpyReport spy = new SpyReport();
		spy.setFlag(Priority.high);
		spy.setNotes(note("watch"));
		report(spy, account);
		BattleReport battle = new BattleReport();
		battle.setDefender("Cem");
		report(battle, account);
		// the spy report once more, as an import brings it: no priority, notes to retain
		SpyReport again = new SpyReport();
		again.setNotes(note("later"));
		again.setRetainNotes(true);
		report(again, account);

		// Both spy saves share account, position and creation time and end as a single row. The
		// high priority is kept although the second save sets none, and "later" is appended to
		// "watch". The KIND column tells the two kinds apart, and DEFENDER is null for the spy
		// row.
		assertEquals(List.of("spy|high|watch\nlater|null", "battle|null|null|Cem"),
				rows("SELECT KIND, PRIORITY, NOTES, DEFENDER FROM report WHERE ACCOUNT = ? ORDER BY ID", account));
		// Each DAO returns only its own kind from the shared report table.
		assertEquals(List.of(spy), DatabaseFactory.getDao(SpyReportDao.class).findByAccount(account));
		assertEquals(List.of(battle), DatabaseFactory.getDao(BattleReportDao.class).findByAccount(account));
		dataManager.delete(spy);
		// Deleting the spy report leaves the battle report's count at one.
		assertEquals(List.of(0L, 1L), List.of(dataManager.getCount(SpyReport.class), dataManager.getCount(BattleReport.class)));
	}

	@Test
	void blackHolePowerBeyondTheIntRangeIsFoundAfterARestart() throws Exception {
		Long account = account("power");
		BlackHole hole = new BlackHole();
		hole.setAccount(account);
		hole.setPosition(Position.createId(2, 4, 0));
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so it only fits in a long.
		hole.setPower(3000000000L);
		dataManager.save(hole);
		TestDatabase.newRun();
		// The range 2:4:0 to 2:4:16 covers the whole system, and the power must be read back after
		// TestDatabase.newRun without being cut to an int.
		assertEquals(3000000000L, dataManager.findBlackHolesBySystems(new Position(2, 4, 0), new Position(2, 4, 16)).get(0).getPower());
	}

	@Test
	void minTimeByPositionReadsPlanetsAndBlackHolesThroughTheView() throws Exception {
		Long other = account("elsewhere");
		// A planet of another account with the lower time 100 at 1:1:3 must not affect the results
		// for the active account.
		planet(other, Position.createId(1, 1, 3), null, 100);
		Long account = account("times");
		planet(account, Position.createId(1, 1, 1), null, 500);
		planet(account, Position.createId(1, 1, 2), null, 300);
		planet(account, Position.createId(1, 2, 5), null, 900);
		BlackHole hole = new BlackHole();
		hole.setAccount(account);
		hole.setPosition(Position.createId(1, 3, 0));
		hole.setUpdateTime(700);
		dataManager.save(hole);

		// Trace: system 1:1 has times 500 and 300, giving 300; 1:2 gives 900; 1:3 has only the
		// black hole, at 700. Keys are slot-0 ids of the systems.
		Map<Integer, Long> systems = dataManager.findMinTimes();
		assertEquals(Map.of(Position.createId(1, 1, 0), 300L, Position.createId(1, 2, 0), 900L,
				Position.createId(1, 3, 0), 700L), systems, "one entry per system, black hole systems included");
		// The range runs across systems 1:1 to 1:3, and its minimum is 300 from 1:1.
		assertEquals(300L, dataManager.findMinTimeByPosition(Position.createId(1, 1, 0), Position.createId(1, 3, 16)));
		assertEquals(700L, dataManager.findMinTimeByPosition(Position.createId(1, 3, 0), Position.createId(1, 3, 16)));
		// Galaxy 2 holds nothing in this account, so the result is null rather than zero.
		assertNull(dataManager.findMinTimeByPosition(Position.createId(2, 1, 0), Position.createId(2, 1, 16)));
	}
}
