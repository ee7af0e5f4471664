/*
 * Checks that the application configuration starts from DataManager's defaults, is saved as a
 * single row when a DataManager closes, and is applied by the next MainFrame; it also covers the
 * Database info and Fonts dialogs of the Tools menu. A new start of the program is imitated by
 * TestDatabase.newRun before a MainFrame or DataManager is created, so no DAO cache carries over
 * between runs. The dialogs are handled by a Swing Timer started before the menu click. It fires
 * on the event thread while the click has not yet returned, reads or sets the dialog's components
 * and closes the dialog. The HTTP port property is set once for the class.
 */
package belvevan.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.DataManager;
import belvevan.FontBox;
import belvevan.MainFrame;
import belvevan.TestDatabase;
import belvevan.components.DataTransferMethod;
import belvevan.components.LaFStyle;
import belvevan.datatransfer.DataServer;
import belvevan.galaxy.GalaxyView;
import belvevan.i18n.Language;
import belvevan.persistence.dao.ApplicationConfigurationDao;

/**
 * M1/M16: the configuration row is written on close and restored by the next start, with
 * DataManager's defaults while there is none. M14: Tools → DB info. M17: Tools → Fonts.
 */
class ConfigurationAndDbInfoTest {

	private MainFrame frame;

	@BeforeAll
	static void noFixedPort() {
		System.setProperty(DataServer.portProperty, "0");
	}

	@AfterEach
	void closeFrame() throws Exception {
		// Skipped when the test failed before a frame was built.
		if (frame != null) {
			SwingUtilities.invokeAndWait(() -> {
				frame.getDataManager().close();
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
			});
		}
	}

	private void startMainFrame() throws Exception {
		// Clears the DAOs before the frame is created, so MainFrame loads what the previous
		// DataManager stored instead of cached objects.
		TestDatabase.newRun();
		SwingUtilities.invokeAndWait(() -> {
			frame = new MainFrame();
			frame.setVisible(true);
		});
	}

	/** A fresh database with one English default account, then MainFrame started on it. */
	private void startWithAccount(Path dir) throws Exception {
		TestDatabase.create(dir);
		DataManager dataManager = new DataManager();
		Account account = new Account();
		account.setName("Aldo");
		account.setLanguage(Language.english);
		account.setDefault(true);
		dataManager.save(account);
		dataManager.commit();
		dataManager.close();
		startMainFrame();
	}

	/**
	 * Searches submenus before testing the component itself, and returns the first match by text
	 * or null.
	 */
	private static JMenuItem item(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			JMenuItem found = c instanceof JMenu ? item((JMenu) c, text) : null;
			if (found == null && c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				found = (JMenuItem) c;
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void defaultsWithoutRowStoredOnCloseAndRestoredOnTheNextStart(@TempDir Path dir) throws Exception {
		TestDatabase.create(dir);
		DataManager first = new DataManager();
		ApplicationConfiguration config = first.getApplicationConfiguration();
		// With no configuration row yet, these defaults come from DataManager: size 940 by 715,
		// galaxy view hidden, transfer off, default look and feel.
		assertEquals(new Dimension(940, 715), config.getMainFrameSize());
		assertFalse(config.isShowGalaxyView());
		assertSame(DataTransferMethod.off, config.getTransferMethod());
		assertSame(LaFStyle.defaultLaF, config.getLafStyle());
		// Zero rows: the defaults exist only in memory until a close stores them.
		assertEquals(0, DatabaseFactory.getDao(ApplicationConfigurationDao.class).count(), "defaults only in memory");
		config.setMainFrameSize(new Dimension(1000, 700));
		config.setShowGalaxyView(true);
		config.setTransferMethod(DataTransferMethod.http);
		first.setCurrentStyle(LaFStyle.metalSteel);
		// Closing this DataManager writes the changed configuration as the row that the start
		// below reads.
		first.close();

		startMainFrame();
		assertEquals(new Dimension(1000, 700), frame.getSize());
		// The stored metalSteel style must be active as the SteelLookAndFeel class.
		assertSame(LaFStyle.SteelLookAndFeel.class, UIManager.getLookAndFeel().getClass());
		assertTrue(frame.isVisibleGalaxyView(), "galaxy view shown");
		// Tools is menu index 2; the stored http method must leave only the HTTP server item
		// selected.
		JMenu tools = frame.getJMenuBar().getMenu(2);
		assertTrue(item(tools, "HTTP server").isSelected() && !item(tools, "Grab clipboard").isSelected());

		// the frame keeps its size in the configuration, which closing stores
		SwingUtilities.invokeAndWait(() -> frame.setSize(1100, 720));
		// Polls up to 50 times at 100 ms until the configuration holds the new width, because the
		// frame records its size after the resize and not within setSize.
		for (int i = 0; i < 50 && frame.getDataManager().getApplicationConfiguration().getMainFrameSize().width != 1100; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> frame.getDataManager().close());
		TestDatabase.newRun();
		DataManager next = new DataManager();
		ApplicationConfiguration stored = next.getApplicationConfiguration();
		// All four values are compared as one list, so a single failure shows every stored value.
		assertEquals(List.of(new Dimension(1100, 720), true, DataTransferMethod.http, LaFStyle.metalSteel),
				List.of(stored.getMainFrameSize(), stored.isShowGalaxyView(), stored.getTransferMethod(), stored.getLafStyle()));
		// One row after two closes: the second close updated the row instead of adding one.
		assertEquals(1, DatabaseFactory.getDao(ApplicationConfigurationDao.class).count(), "one row, updated");
		next.close();
	}

	@Test
	void dbInfoShowsDatabasePropertiesFileAndCountsOfTheActiveAccount(@TempDir Path dir) throws Exception {
		startWithAccount(dir);
		for (String sample : List.of("galaxy.json", "spyreport.json", "battlereport.json")) {
			String text = TestDatabase.sample(sample);
			SwingUtilities.invokeAndWait(() -> DataServer.importDocument(frame, text));
		}

		List<String> labels = new ArrayList<String>();
		// The timer is made without a listener, which is added next because the listener must
		// refer to the timer to stop it.
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof DbInfoBox && window.isShowing()) {
					// Stopped before the dialog is read, so no later tick handles the same dialog
					// again.
					timer.stop();
					List<Component> all = new ArrayList<Component>();
					collect(((JDialog) window).getContentPane(), all);
					for (Component c : all) {
						if (c instanceof JLabel) {
							labels.add(((JLabel) c).getText());
						}
					}
					window.dispose();
				}
			}
		});
		timer.start();
		// Returns only after the timer's handler has disposed the dialog; the stop below also
		// covers a dialog that never appeared.
		SwingUtilities.invokeAndWait(() -> item(frame.getJMenuBar().getMenu(2), "Database info...").doClick());
		timer.stop();
		// The expected URL joins database.path with the URL that TestDatabase wrote; a dir of
		// /tmp/x gives jdbc:derby:/tmp/x/test;create=true.
		String url = "jdbc:derby:" + dir.toString().replace("\\", "/") + "/test;create=true";
		// Labels come in component order. The counts follow from the three samples: 3 planets, 2
		// players, 2 alliances, 1 black hole, 1 spy report and 1 battle report.
		assertEquals(List.of("Database:", url, "Properties file:", dir.resolve("datasource.properties").toString(),
				"Account:", "Aldo", "Planets:", "3", "Players:", "2", "Alliances:", "2", "Black holes:", "1",
				"Spy reports:", "1", "Battle reports:", "1"), labels);
	}

	@Test
	void fontChosenWithOkShowsOnTheMainWindowAndIsStored(@TempDir Path dir) throws Exception {
		startWithAccount(dir);

		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof FontBox && window.isShowing()) {
					timer.stop();
					List<Component> all = new ArrayList<Component>();
					collect(((JDialog) window).getContentPane(), all);
					for (Component c : all) {
						if (c instanceof JList) {
							((JList<?>) c).setSelectedValue("Monospaced", false);
						} else if (c instanceof JSpinner) {
							((JSpinner) c).setValue(17);
						}
					}
					// OK is clicked in a second pass, so the family and size are set before the
					// dialog applies them.
					for (Component c : all) {
						if (c instanceof JButton && "OK".equals(((JButton) c).getText())) {
							((JButton) c).doClick();
						}
					}
				}
			}
		});
		timer.start();
		SwingUtilities.invokeAndWait(() -> item(frame.getJMenuBar().getMenu(2), "Fonts...").doClick());
		timer.stop();
		List<Component> all = new ArrayList<Component>();
		collect(frame.getContentPane(), all);
		// The Account label on the main window must now show the chosen family and size.
		JLabel label = (JLabel) all.stream().filter(c -> c instanceof JLabel && "Account:".equals(((JLabel) c).getText())).findFirst().get();
		assertEquals(List.of("Monospaced", 17), List.of(label.getFont().getFamily(), label.getFont().getSize()));

		// The font is checked after closing and a new run, so this proves it was stored and not
		// only shown.
		SwingUtilities.invokeAndWait(() -> frame.getDataManager().close());
		TestDatabase.newRun();
		DataManager next = new DataManager();
		ApplicationConfiguration stored = next.getApplicationConfiguration();
		assertEquals(List.of("Monospaced", 17), List.of(stored.getFontName(), stored.getFontSize()));
		next.close();
	}

	/**
	 * Adds every component below container in depth-first pre-order, nested ones included.
	 */
	private static void collect(Container container, List<Component> into) {
		for (Component c : container.getComponents()) {
			into.add(c);
			if (c instanceof Container) {
				collect((Container) c, into);
			}
		}
	}
}
