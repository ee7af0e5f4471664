/*
 * Checks the look-and-feel menu and the Help menu by storing settings through a DataManager as an
 * earlier run would, then starting a visible MainFrame and clicking its items. clickAndClose
 * catches the modal dialog an item opens from a Swing timer, collects its components and closes
 * it, answering NO to any option pane; an empty list means no dialog appeared. The help test also
 * writes the app root element into a new XML document and reads its version back.
 */
package belvevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import belvevan.components.Flavor;
import belvevan.components.LaFStyle;
import belvevan.components.Version;
import belvevan.i18n.Language;
import belvevan.persistence.Account;

/**
 * Skins menu (M13), Help and About (M15) driven through MainFrame's menus.
 */
class SkinsAndHelpTest {

	private MainFrame frame;

	@BeforeAll
	static void noFixedPort() {
		// Set once before any MainFrame is built, since system properties are global to the JVM.
		System.setProperty("belvevan.http.port", "0");
	}

	@AfterEach
	void closeFrame() throws Exception {
		if (frame != null) {
			SwingUtilities.invokeAndWait(() -> {
				frame.getDataManager().close();
				frame.dispose();
			});
		}
	}

	/** Stores the style (and a default account) the way a previous run leaves them, then starts MainFrame as Main does. */
	private void start(Path dir, LaFStyle style, Language language) throws Exception {
		TestDatabase.create(dir);
		DataManager dataManager = new DataManager();
		// A new database starts with the default style, so the style stored below is the only one
		// in place.
		assertSame(LaFStyle.defaultLaF, dataManager.getCurrentStyle(), "first start");
		dataManager.setCurrentStyle(style);
		if (language != null) {
			Account account = new Account();
			account.setName("Aldo");
			account.setLanguage(language);
			account.setFlavor(Flavor.nexus);
			account.setDefault(true);
			dataManager.save(account);
			dataManager.commit();
		}
		// Closed before MainFrame is built, which then reads the stored style and account itself.
		dataManager.close();
		SwingUtilities.invokeAndWait(() -> {
			frame = new MainFrame();
			frame.setVisible(true);
		});
	}

	/**
	 * Only direct items of the menu are searched; getItem gives null for separators, hence the
	 * check.
	 */
	private JMenuItem item(int menu, String text) {
		JMenu jMenu = frame.getJMenuBar().getMenu(menu);
		for (int i = 0; i < jMenu.getItemCount(); i++) {
			if (jMenu.getItem(i) != null && text.equals(jMenu.getItem(i).getText())) {
				return jMenu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * Clicks a menu item whose action opens a modal dialog; the dialog's content is collected and
	 * the dialog closed (with NO for an option pane) from within its modal loop.
	 */
	private List<Component> clickAndClose(JMenuItem menuItem) throws Exception {
		List<Component> content = new ArrayList<Component>();
		Timer timer = new Timer(100, null);
		// The timer fires inside the modal loop of the dialog the click opens; it stops at the
		// first showing dialog, so each click yields one dialog's content.
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					timer.stop();
					collect(((JDialog) window).getContentPane(), content);
					for (Component c : content) {
						if (c instanceof JOptionPane) {
							((JOptionPane) c).setValue(JOptionPane.NO_OPTION);
						}
					}
					window.dispose();
				}
			}
		});
		timer.start();
		SwingUtilities.invokeAndWait(menuItem::doClick);
		// Stopped again for the case that no dialog ever showed, which leaves the list empty.
		timer.stop();
		return content;
	}

	/**
	 * Adds every descendant, each parent before its children.
	 */
	private static void collect(Container container, List<Component> into) {
		for (Component c : container.getComponents()) {
			into.add(c);
			if (c instanceof Container) {
				collect((Container) c, into);
			}
		}
	}

	@Test
	void skinOfSameFamilySwitchesLiveOtherFamilyAsksAndKeepsStyleOnNo(@TempDir Path dir) throws Exception {
		start(dir, LaFStyle.metalOcean, null);
		// MainFrame applies the stored style when it starts.
		assertSame(LaFStyle.OceanLookAndFeel.class, UIManager.getLookAndFeel().getClass(), "stored style restored");

		// Switching within the metal family applies the new look live, stores it and keeps the
		// frame open.
		assertTrue(clickAndClose(item(1, LaFStyle.metalSteel.getName())).isEmpty(), "no question within a family");
		assertSame(LaFStyle.SteelLookAndFeel.class, UIManager.getLookAndFeel().getClass());
		assertSame(LaFStyle.metalSteel, frame.getDataManager().getCurrentStyle());
		assertTrue(frame.isDisplayable(), "no restart within a family");

		// Nimbus belongs to another family, so a question comes first; answering NO keeps the
		// look, the stored style and the menu's selection.
		List<Component> asked = clickAndClose(item(1, LaFStyle.nimbus.getName()));
		assertTrue(asked.stream().anyMatch(c -> c instanceof JOptionPane), "another family asks first");
		assertSame(LaFStyle.SteelLookAndFeel.class, UIManager.getLookAndFeel().getClass());
		assertSame(LaFStyle.metalSteel, frame.getDataManager().getCurrentStyle());
		assertTrue(item(1, LaFStyle.metalSteel.getName()).isSelected(), "selection goes back on NO");
	}

	@Test
	void helpAndAboutInAccountLanguageAndExportedVersionReadsBack(@TempDir Path dir) throws Exception {
		start(dir, LaFStyle.defaultLaF, Language.german);
		// With a German default account the Help menu items carry German labels.
		List<Component> help = clickAndClose(item(3, "Hilfe"));
		assertTrue(help.stream().anyMatch(c -> c instanceof JEditorPane && ((JEditorPane) c).getText().contains("Konten")),
				"German help text");
		List<Component> about = clickAndClose(item(3, "Info"));
		assertTrue(about.stream().anyMatch(c -> c instanceof JLabel
				&& ("Version " + AboutBox.getVersion()).equals(((JLabel) c).getText())), "version shown");

		// Exported files carry the version in their root element; an import reads it back.
		DataManager dataManager = frame.getDataManager();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// createAppRoot writes the running version into the document root, and getDocumentVersion
		// parses it back.
		dataManager.createAppRoot(doc);
		assertEquals(AboutBox.getVersion(), dataManager.getDocumentVersion(doc));
		// A file without a version counts as 0.0.0, so the import asks first.
		doc.getDocumentElement().removeAttribute("version");
		assertEquals(new Version(0, 0, 0), dataManager.getDocumentVersion(doc));
	}
}
