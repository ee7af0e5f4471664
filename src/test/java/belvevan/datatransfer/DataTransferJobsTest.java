/*
 * Drives the data-transfer menu items end to end. Each test builds a fresh database, starts
 * MainFrame, saves and selects one account, then clicks Tools menu items by their i18n text and
 * checks what the DataManager stored. The HTTP test posts the sample JSON documents to the
 * DataServer on a port found free beforehand. It then reads back planets, players, the black hole
 * and the reports, checks that a note survives a rescan, that outpost and unknown documents are
 * refused, and that choosing clipboard grabbing stops the server. The clipboard test puts
 * documents on the system clipboard around the menu click and reads the import log that ImportPane
 * shows. Swing work goes through edt, and closeFrame disposes every window after each test.
 */
package belvevan.datatransfer;

import static belvevan.TestDatabase.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.TestDatabase;
import belvevan.components.Flavor;
import belvevan.components.Ship;
import belvevan.components.Status;
import belvevan.i18n.Language;
import belvevan.imports.ImportPane;
import belvevan.persistence.Account;
import belvevan.persistence.BattleReport;
import belvevan.persistence.Note;
import belvevan.persistence.Planet;
import belvevan.persistence.SpyReport;

/**
 * Tools > Data transfer > HTTP (M8) and Grab clipboard (M9), driven through MainFrame's menus on a
 * fresh database with one english retro account (outpost galaxy 15, not an outpost account).
 */
class DataTransferJobsTest {

	/**
	 * Set inside start; it stays null when a test fails before start builds the frame, and
	 * closeFrame skips its cleanup in that case.
	 */
	private MainFrame frame;

	@AfterEach
	void closeFrame() throws Exception {
		if (frame != null)
			edt(() -> {
				// The DataManager is closed before the windows go, and every window is disposed,
				// including dialogs and views the menus opened, so the next test begins with none.
				frame.getDataManager().close();
				for (Window window : Window.getWindows())
					window.dispose();
				return null;
			});
	}

	/**
	 * Creates the database in dir, then on the event thread builds and shows MainFrame and saves
	 * one default english retro account through the frame's DataManager. It returns that
	 * DataManager for the test's queries.
	 */
	private DataManager start(Path dir) throws Exception {
		TestDatabase.create(dir);
		edt(() -> {
			frame = new MainFrame();
			frame.setVisible(true);
			Account account = new Account();
			account.setName("Aldo");
			account.setLanguage(Language.english);
			account.setFlavor(Flavor.retro);
			account.setDefault(true);
			frame.getDataManager().save(account);
			frame.getDataManager().commit();
			// Reloads the account row so that the new account is in the combo box before it is
			// selected below.
			frame.updateAccounts();
			// select it in the account row, as the user does
			JComboBox<?> box = find(frame.getContentPane(), JComboBox.class);
			// The last item is taken to be the account just saved. Selecting it through the box,
			// as the user would, is what makes it active, which the assertion below checks.
			box.setSelectedItem(box.getItemAt(box.getItemCount() - 1));
			return null;
		});
		assertEquals("Aldo", frame.getDataManager().getActiveAccount().getName());
		return frame.getDataManager();
	}

	/** Clicks the menu item with the text of this i18n key, as the user does. */
	private void click(String key) throws Exception {
		edt(() -> {
			JMenuItem item = item(frame.getJMenuBar(), frame.getDataManager().getI18nText(key));
			// A disabled item would make doClick do nothing, so this fails at once with the key as
			// its message.
			assertTrue(item.isEnabled(), key);
			item.doClick();
			return null;
		});
	}

	/**
	 * Depth-first search of the menu tree by visible text, returning the first match in menu order
	 * or null; a null reaches click, whose isEnabled call then throws.
	 */
	private static JMenuItem item(MenuElement parent, String text) {
		for (MenuElement element : parent.getSubElements()) {
			if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText()))
				return (JMenuItem) element;
			JMenuItem found = item(element, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Sends one POST to the root path on loopback and waits for the reply. When nothing listens,
	 * send throws ConnectException, which the last assertion of the HTTP test expects.
	 */
	private static HttpResponse<String> post(int port, String text) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/"))
				.POST(HttpRequest.BodyPublishers.ofString(text)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void httpStoresTheSamplesRefusesOthersAndStopsWhenClipboardIsChosen(@TempDir Path dir) throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port. The socket is closed again right away
		// so the DataServer can bind that port through the property set next.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Set before start, so it is in place before the frame is created and the HTTP item is
		// clicked.
		System.setProperty(DataServer.portProperty, String.valueOf(port));
		DataManager dm = start(dir);
		click("MainFrame.menu.tools.datatransfer.http");
		// Each sample must get status 200 and a body containing the quoted word stored; the body
		// is the failure message.
		for (String sample : List.of("galaxy.json", "spyreport.json", "battlereport.json")) {
			HttpResponse<String> response = post(port, TestDatabase.sample(sample));
			assertEquals(200, response.statusCode(), response.body());
			assertTrue(response.body().contains("\"stored\""), response.body());
		}

		// The reads below check what the galaxy sample stored: Kelvin's owner with points, both
		// statuses and alliance, its debris metal, a second slot whose owner has no secondary
		// status, an event slot, an empty slot with no planet, and the black hole's ships.
		Planet kelvin = edt(() -> dm.getPlanetHere(300501));
		assertEquals("Kelvin", kelvin.getName());
		assertEquals("Bea", kelvin.getOwner().getName());
		assertEquals(182345L, kelvin.getOwner().getPoints());
		assertEquals(Status.locked, kelvin.getOwner().getStatus());
		assertEquals(Status.inactive, kelvin.getOwner().getSecondaryStatus());
		assertEquals("Night Owls", kelvin.getOwner().getAlliance().getName());
		assertEquals(12000L, kelvin.getDebris().getMetal());
		assertEquals(Status.none, edt(() -> dm.getPlanetHere(300502)).getOwner().getSecondaryStatus());
		assertTrue(edt(() -> dm.getPlanetHere(300503)).isEvent());
		assertNull(edt(() -> dm.getPlanetHere(300504)));
		// Map equality requires exactly these two ship types with these counts and no others.
		assertEquals(Map.of(Ship.fromId("s4"), 300L, Ship.fromId("s13"), 12L), edt(() -> dm.getBlackHole(300500)).getShips());
		SpyReport spy = edt(() -> dm.getSpyReportsForPlanet(kelvin)).get(0);
		// The stored report data equals the posted document once surrounding whitespace is
		// trimmed.
		assertEquals(TestDatabase.sample("spyreport.json").trim(), spy.getData());
		assertEquals("Kelvin", spy.getPlanetName());
		BattleReport battle = edt(() -> dm.getBattleReportsForAsteroid(kelvin)).get(0);
		assertEquals("Aldo", battle.getAttacker());
		assertEquals("Bea", battle.getDefender());
		assertTrue(battle.getData().contains("\"battle-report\""));

		// A note written on the unowned event slot (as NoteBox saves it) survives the next scan.
		edt(() -> {
			Planet slot = dm.getPlanetHere(300503);
			Note note = new Note();
			note.setText("watch");
			slot.setNotes(note);
			// Notes are saved with retain-notes off, as NoteBox does; the rescan below must still
			// keep this note.
			slot.setRetainNotes(false);
			dm.save(slot);
			dm.commit();
			return null;
		});
		assertEquals(200, post(port, TestDatabase.sample("galaxy.json")).statusCode());
		assertEquals("watch", edt(() -> dm.getPlanetHere(300503)).getNotes().getText());

		// The outpost galaxy of a non-outpost account is refused and stores nothing.
		String outpost = TestDatabase.sample("galaxy.json").replace("\"galaxy\": 3", "\"galaxy\": 15").replace("\"3:5:", "\"15:5:");
		HttpResponse<String> refused = post(port, outpost);
		assertTrue(refused.body().contains("\"outpost\""), refused.body());
		assertNull(edt(() -> dm.getPlanetHere(1500501)));
		assertNull(edt(() -> dm.getBlackHole(1500500)));
		// A well-formed document of a type that is not handled and a body that is not JSON are
		// both answered with 400.
		assertEquals(400, post(port, "{\"info\": {\"type\": \"fleet-movement\"}}").statusCode());
		assertEquals(400, post(port, "no json").statusCode());

		// Switching to clipboard grabbing closes the server, so the next post cannot connect.
		click("MainFrame.menu.tools.datatransfer.grabClipboard");
		assertThrows(ConnectException.class, () -> post(port, TestDatabase.sample("galaxy.json")));
	}

	@Test
	void clipboardImportsNewDocumentsAndShowsThem(@TempDir Path dir) throws Exception {
		// Set before the frame starts; this test never posts over HTTP.
		System.setProperty(DataServer.portProperty, "0");
		DataManager dm = start(dir);
		// This document is already on the clipboard when grabbing starts; only the spy report
		// placed after the click should be imported.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(TestDatabase.sample("galaxy.json")), null);
		click("MainFrame.menu.tools.datatransfer.grabClipboard");
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(TestDatabase.sample("spyreport.json")), null);
		JList<?> log = edt(() -> find(find(frame.getContentPane(), ImportPane.class), JList.class));
		// Polls up to 100 times at 50 ms, about 5 seconds, for the first log entry. The extra
		// second after that gives any second entry time to appear, so the single-entry check below
		// is meaningful.
		for (int i = 0; i < 100 && edt(() -> log.getModel().getSize()) == 0; i++)
			Thread.sleep(50);
		Thread.sleep(1000);

		String shown = edt(() -> {
			assertEquals(1, log.getModel().getSize());
			Object entry = log.getModel().getElementAt(0);
			@SuppressWarnings("unchecked")
			JList<Object> list = (JList<Object>) log;
			// Renders the entry with the list's own renderer to get the text the user sees; the
			// cast expects that renderer to be a JLabel.
			return ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, entry, 0, false, false)).getText();
		});
		assertTrue(shown.contains("spy-report") && shown.contains("[3:5:1]") && shown.contains("stored"), shown);
		// the galaxy document in the clipboard before grabbing started was not taken
		assertNull(edt(() -> dm.getPlanetHere(300501)));
		assertEquals(1, edt(() -> dm.getSpyReports()).size());
	}

	/**
	 * Depth-first search returning the first component of the type in child order, or null.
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
}
