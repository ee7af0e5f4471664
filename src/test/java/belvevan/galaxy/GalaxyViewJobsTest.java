/*
 * Tests the galaxy window that MainFrame.showGalaxyView opens: painting, click marks, the popup
 * menu, arrow keys and tooltips. setUp makes a fresh database and saves the account with a
 * separate DataManager, closed before MainFrame starts. Then, on the event thread, it builds
 * MainFrame, imports the three samples through DataServer.importDocument, adds a note on Kelvin
 * and opens the view at 3:5. It keeps the frame, the view and its GalaxyComponent in fields for
 * the tests. The tests dispatch synthetic mouse and key events straight to the component, and read
 * its private click-area maps by reflection after a paint. Drawing coordinates come from
 * SystemData for the retro flavor, offset into the drawn planet or sun.
 */
package belvevan.galaxy;

import static belvevan.TestDatabase.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.Resources;
import belvevan.TestDatabase;
import belvevan.components.Flavor;
import belvevan.components.NoteBox;
import belvevan.components.PlanetData;
import belvevan.components.Position;
import belvevan.datatransfer.DataServer;
import belvevan.i18n.Language;
import belvevan.persistence.Account;
import belvevan.persistence.Note;
import belvevan.persistence.Planet;
import belvevan.reports.BattleReportView;
import belvevan.reports.SpyReportView;

/**
 * Tools > Galaxy view (M10) on a fresh database with one english retro account (galaxies 1-14,
 * systems 1-400) holding the imported sample system 3:5, its spy and battle report and a note on
 * Kelvin [3:5:1]; the view is opened the way the tabs' "go to" opens it.
 */
class GalaxyViewJobsTest {

	/**
	 * These fields are filled in setUp on the event thread and used by every test; tearDown closes
	 * the DataManager and disposes every window.
	 */
	private MainFrame frame;
	private DataManager dataManager;
	private GalaxyView view;
	private GalaxyComponent component;

	@BeforeEach
	void setUp(@TempDir Path dir) throws Exception {
		System.setProperty("belvevan.http.port", "0");
		TestDatabase.create(dir);
		// The account goes in through its own DataManager, which is committed and closed before
		// MainFrame creates its own.
		DataManager setup = new DataManager();
		Account account = new Account();
		account.setName("Aldo");
		account.setLanguage(Language.english);
		account.setFlavor(Flavor.retro);
		account.setDefault(true);
		setup.save(account);
		setup.commit();
		setup.close();
		String[] samples = { TestDatabase.sample("galaxy.json"), TestDatabase.sample("spyreport.json"),
				TestDatabase.sample("battlereport.json") };
		edt(() -> {
			frame = new MainFrame();
			dataManager = frame.getDataManager();
			for (String sample : samples)
				assertEquals(DataServer.State.stored, DataServer.importDocument(frame, sample).getState());
			Planet kelvin = dataManager.getPlanetHere(300501);
			Note note = new Note();
			note.setText("Fleet seen at night");
			kelvin.setNotes(note);
			dataManager.save(kelvin);
			dataManager.commit();
			// If several GalaxyView windows exist, the loop keeps the last one Window.getWindows
			// lists; the component is then searched inside that window.
			frame.showGalaxyView(3, 5, true);
			for (Window window : Window.getWindows())
				if (window instanceof GalaxyView)
					view = (GalaxyView) window;
			component = find(view, GalaxyComponent.class);
			return null;
		});
	}

	@AfterEach
	void tearDown() throws Exception {
		edt(() -> {
			dataManager.close();
			for (Window window : Window.getWindows())
				window.dispose();
			return null;
		});
	}

	@Test
	void viewPaintsTheStoredSystemOpensItsMarksAndUnchecksTheMenuOnClose() throws Exception {
		// Paint target. Sizing the component to its preferred size before painting gives the whole
		// system room, and painting fills the mark maps that are read right after in the same
		// event-thread task.
		BufferedImage image = new BufferedImage(805, 630, BufferedImage.TYPE_INT_RGB);
		Map<Rectangle, ?> spyMarks = edt(() -> {
			assertTrue(frame.isVisibleGalaxyView());
			assertEquals(new Position(3, 5, 0), view.getPosition());
			component.setSize(component.getPreferredSize());
			component.paint(image.getGraphics());
			return marks("spyReports");
		});
		// the stored level 2 black hole is drawn in place of the sun
		PlanetData sun = SystemData.getSunData(Flavor.retro, new Position(3, 5, 0));
		// The black hole icon is drawn into an image of its own. Its centre pixel must equal the
		// painted pixel at a point offset from the sun's coordinates, which shows the icon was
		// drawn there.
		ImageIcon hole = Resources.getIcon("/blackhole2.png");
		BufferedImage holeImage = new BufferedImage(hole.getIconWidth(), hole.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		holeImage.getGraphics().drawImage(hole.getImage(), 0, 0, null);
		assertEquals(holeImage.getRGB(hole.getIconWidth() / 2, hole.getIconHeight() / 2), image.getRGB(sun.getX() + 20, sun.getY() - 5));

		// one mark each: the spy report on the planet, the battle report on its asteroid, the note
		assertEquals(1, spyMarks.size());
		// iterator().next() throws on an empty map, so these reads also fail the test if no battle
		// or note mark was registered.
		Rectangle battleMark = edt(() -> marks("battleReports").keySet().iterator().next());
		Rectangle noteMark = edt(() -> marks("notes").keySet().iterator().next());

		// a double click on a report mark opens one viewer, not one per click
		Point spy = center(spyMarks.keySet().iterator().next());
		// Clicks with counts 1 and then 2 on the spy mark must leave one SpyReportView showing;
		// count only sees showing windows.
		edt(() -> {
			click(spy, 1);
			click(spy, 2);
			click(center(battleMark), 1);
			return null;
		});
		assertEquals(1, count(SpyReportView.class));
		assertEquals(1, count(BattleReportView.class));

		// the note mark opens the modal NoteBox
		SwingUtilities.invokeLater(() -> click(center(noteMark), 1));
		long end = System.currentTimeMillis() + 10000;
		while (count(NoteBox.class) == 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(1, count(NoteBox.class));

		edt(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof NoteBox)
					window.dispose();
			// A WINDOW_CLOSING event runs the view's own close handling, which must hide it and
			// clear MainFrame's galaxy-view state.
			view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING));
			assertFalse(view.isVisible());
			assertFalse(frame.isVisibleGalaxyView());
			return null;
		});
	}

	@Test
	void popupOfAPlanetOpensTheMatchingSearchTab() throws Exception {
		PlanetData kelvin = SystemData.getPlanetData(Flavor.retro, new Position(3, 5, 1));
		edt(() -> {
			// A right-button press flagged as popup trigger opens the planet's popup, which
			// becomes the first element of the MenuSelectionManager's selected path.
			component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					kelvin.getX() + 20, kelvin.getY() + 15, 1, true, MouseEvent.BUTTON3));
			JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			assertEquals(5, popup.getComponentCount());
			// Each item is clicked in turn and the selected tab of the main window checked; Show
			// player leads to the Planets tab.
			for (String item : new String[] { "Show player", "Battle reports" }) {
				for (Component menuItem : popup.getComponents())
					if (((JMenuItem) menuItem).getText().equals(item))
						((JMenuItem) menuItem).doClick();
				String tab = frame.getTabbedPane().getTitleAt(frame.getTabbedPane().getSelectedIndex());
				assertEquals(item.equals("Show player") ? "Planets" : "Battle reports", tab);
			}
			return null;
		});
	}

	@Test
	void arrowKeysStepToTheNextSystemWithinTheAccountBounds() throws Exception {
		edt(() -> {
			// RIGHT moves to the next system and UP to the next galaxy with the system kept: 3:5
			// becomes 3:6, then 4:6.
			assertEquals(new Position(3, 6, 0), press(KeyEvent.VK_RIGHT));
			assertEquals(new Position(4, 6, 0), press(KeyEvent.VK_UP));
			frame.showGalaxyView(1, 1, true);
			// At 1:1, LEFT and DOWN would leave the lower bounds, so the position stays 1:1.
			assertEquals(new Position(1, 1, 0), press(KeyEvent.VK_LEFT));
			assertEquals(new Position(1, 1, 0), press(KeyEvent.VK_DOWN));
			// a position beyond the bounds is clamped to them, and keys do not leave them
			frame.showGalaxyView(99, 999, true);
			assertEquals(new Position(14, 400, 0), view.getPosition());
			assertEquals(new Position(14, 400, 0), press(KeyEvent.VK_RIGHT));
			assertEquals(new Position(14, 400, 0), press(KeyEvent.VK_UP));
			return null;
		});
	}

	@Test
	void toolTipBuildsThePlanetTableAndTheTableOfASetUpBlackHoleOnly() throws Exception {
		PlanetData kelvin = SystemData.getPlanetData(Flavor.retro, new Position(3, 5, 1));
		PlanetData sun = SystemData.getSunData(Flavor.retro, new Position(3, 5, 0));
		// Expected tooltip heights are a number of table rows at this default row height plus 2;
		// Kelvin's tooltip, for example, has 13 rows.
		int row = new JTable().getRowHeight();
		edt(() -> {
			// name, owner, specialization, points, spice value, position, temperature, alliance,
			// status, debris heading, metal, kryptonite, last update
			assertEquals(new Dimension(267, 13 * row + 2), tip(kelvin.getX() + 20, kelvin.getY() + 15));
			// power, ships heading, two ships, rewards heading, spice, emblems, stars
			assertEquals(new Dimension(267, 8 * row + 2), tip(sun.getX() + 20, sun.getY() - 20));
			// System 3:6 has nothing stored, so Kelvin's slot is empty there and no black hole was
			// set up.
			frame.showGalaxyView(3, 6, true);
			// an empty slot: position and temperature; no black hole: no tooltip
			assertEquals(new Dimension(267, 2 * row + 2), tip(kelvin.getX() + 20, kelvin.getY() + 15));
			assertEquals(new Dimension(0, 0), tip(sun.getX() + 20, sun.getY() - 20));
			return null;
		});
	}

	/**
	 * Builds the tooltip the way Swing would, from the text the component returns for a mouse move
	 * at x, y. When no text comes back, the test expects a 0 by 0 size.
	 */
	private Dimension tip(int x, int y) {
		JToolTip tip = component.createToolTip();
		tip.setTipText(component.getToolTipText(new MouseEvent(component, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
		return tip.getPreferredSize();
	}

	/**
	 * Dispatches a KEY_PRESSED straight to the component and returns the position the view shows
	 * afterwards.
	 */
	private Position press(int key) {
		component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
		return view.getPosition();
	}

	/**
	 * A MOUSE_CLICKED with the given click count and button 1; count 2 stands for a double click.
	 */
	private void click(Point point, int count) {
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, point.x, point.y, count, false,
				MouseEvent.BUTTON1));
	}

	/** The click areas the last paint registered (a private map of the component). */
	@SuppressWarnings("unchecked")
	private Map<Rectangle, ?> marks(String name) throws Exception {
		// Reads the component's private field by name, so renaming that field in GalaxyComponent
		// breaks this lookup.
		Field field = GalaxyComponent.class.getDeclaredField(name);
		field.setAccessible(true);
		return (Map<Rectangle, ?>) field.get(component);
	}

	private static Point center(Rectangle rectangle) {
		return new Point((int) rectangle.getCenterX(), (int) rectangle.getCenterY());
	}

	/**
	 * Only windows that are showing are counted, because Window.getWindows also lists windows that
	 * were disposed or hidden.
	 */
	private static int count(Class<?> kind) {
		int count = 0;
		for (Window window : Window.getWindows())
			if (kind.isInstance(window) && window.isShowing())
				count++;
		return count;
	}

	/**
	 * Depth-first search returning the first child of the type, or null.
	 */
	private static <T> T find(Container container, Class<T> kind) {
		for (Component child : container.getComponents()) {
			if (kind.isInstance(child))
				return kind.cast(child);
			if (child instanceof Container && find((Container) child, kind) != null)
				return find((Container) child, kind);
		}
		return null;
	}
}
