/*
 * Runs the InitGui setup program against a Derby database in a temp folder, configured through the
 * datasource.properties that writeProperties writes. The tests find widgets by type and button
 * text, click them on the event thread, and poll with await for work that finishes later. The
 * failing-script test writes a script whose last statement names a missing table. It checks the
 * error dialog, the statements shown and that nothing was committed. It then goes Back, runs the
 * shipped schema, and reopens the database to see its tables. Each test disposes the window and
 * closes DatabaseFactory in finally.
 */
package belvevan.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.persistence.DatabaseFactory;

/**
 * I1: the setup program creates the schema statement by statement; a failing script is rolled
 * back, its error shown, and Back lets the user choose again.
 */
class DatabaseSetupTest {

	/**
	 * Depth-first search in child order. When a text is given, the matching component is cast to
	 * JButton to compare its text, so a text is passed only when searching for buttons.
	 */
	private static <T> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) {
				return type.cast(c);
			}
			T inner = c instanceof Container ? find((Container) c, type, text) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 seconds, then checks once more so that a timeout
	 * fails with the given message.
	 */
	private static void await(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), what);
	}

	private static JDialog shownDialog() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				return (JDialog) window;
			}
		}
		return null;
	}

	/**
	 * getTables matches the name as stored, and Derby stores unquoted identifiers in upper case,
	 * so callers pass names such as PROBE.
	 */
	private static boolean tableExists(String name) throws Exception {
		try (ResultSet tables = DatabaseFactory.getConnection().getMetaData().getTables(null, null, name, null)) {
			return tables.next();
		}
	}

	/**
	 * Searches for a displayable InitGui right after main returns, so it finds the window only if
	 * main has created it by then.
	 */
	private static InitGui start() {
		InitGui.main(new String[0]);
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof InitGui && frame.isDisplayable()) {
				return (InitGui) frame;
			}
		}
		throw new AssertionError("no InitGui window");
	}

	/**
	 * Writes the four properties with forward slashes in the paths, then points the config lookup
	 * at dir.
	 */
	private static void writeProperties(Path dir, String sqlDir) throws Exception {
		Files.writeString(dir.resolve("datasource.properties"), "database.Driver=org.apache.derby.jdbc.EmbeddedDriver\n"
				+ "database.URL=jdbc:derby:setup;create=true\ndatabase.path=" + dir.toString().replace("\\", "/")
				+ "\nsql.dir=" + sqlDir.replace("\\", "/") + "\n");
		System.setProperty("belvevan.configdir", dir.toString());
	}

	@Test
	void emptySqlDirStillListsTheShippedSchema(@TempDir Path dir) throws Exception {
		// An empty sql.dir must still leave the shipped derby.sql selected.
		writeProperties(dir, "");
		InitGui gui = start();
		try {
			assertTrue(String.valueOf(find(gui, JComboBox.class, null).getSelectedItem()).endsWith("derby.sql"));
		} finally {
			gui.dispose();
			DatabaseFactory.close();
		}
	}

	@Test
	void failingScriptRollsBackAndBackLeadsToTheShippedSchema(@TempDir Path dir) throws Exception {
		Path scripts = Files.createDirectories(dir.resolve("scripts"));
		// statements end at a ';' outside literals; comments and blank lines are skipped
		Files.writeString(scripts.resolve("broken.sql"), "-- probe\n\nCREATE TABLE probe (ID INT,\n  NAME VARCHAR(20)); -- x\n"
				+ "INSERT INTO probe VALUES (1, 'a;b -- it''s'); INSERT INTO nosuch VALUES (1)");
		writeProperties(dir, scripts.toString());
		InitGui gui = start();
		try {
			@SuppressWarnings("unchecked")
			JComboBox<String> files = find(gui, JComboBox.class, null);
			// The shipped schema is preselected even though sql.dir points at the scripts folder.
			assertTrue(((String) files.getSelectedItem()).endsWith("sql" + java.io.File.separator + "derby.sql"),
					"shipped schema preselected: " + files.getSelectedItem());
			// Four rows, one for each property writeProperties wrote.
			assertEquals(4, find(gui, JTable.class, null).getRowCount(), "the properties are listed");
			String broken = scripts.resolve("broken.sql").toString();
			SwingUtilities.invokeAndWait(() -> files.setSelectedItem(broken));
			assertEquals(broken, files.getSelectedItem(), "scripts in sql.dir are offered");

			JButton next = find(gui, JButton.class, "Next >>");
			JButton back = find(gui, JButton.class, "<< Back");
			JButton finish = find(gui, JButton.class, "Finish (x)");
			JTextArea statements = find(gui, JTextArea.class, null);
			// Next runs the script in the background, so the error dialog is awaited rather than
			// expected at once.
			SwingUtilities.invokeAndWait(next::doClick);
			await(() -> shownDialog() != null, "error shown");
			JDialog error = shownDialog();
			String message = String.valueOf(find(error, JOptionPane.class, null).getMessage());
			// Derby reports the missing table by its upper-case name.
			assertTrue(message.contains("NOSUCH"), message);
			SwingUtilities.invokeAndWait(error::dispose);
			await(back::isEnabled, "Back enabled after the failure");
			assertFalse(finish.isEnabled());
			// Each executed statement is listed on its own line without its ';' or trailing
			// comment. The literal keeps its ';', its '--' and its doubled quote, and the failing
			// third statement is listed too.
			assertEquals("CREATE TABLE probe (ID INT,\n  NAME VARCHAR(20))\nINSERT INTO probe VALUES (1, 'a;b -- it''s')\n"
					+ "INSERT INTO nosuch VALUES (1)\n", statements.getText(), "each statement shown");
			// The table the first statement created is gone, so the whole script was undone, not
			// only the failing statement.
			assertFalse(tableExists("PROBE"), "the whole script rolled back");

			SwingUtilities.invokeAndWait(back::doClick);
			// Back reads the script list again, and the shipped schema is preselected once more.
			assertTrue(((String) files.getSelectedItem()).endsWith("derby.sql"), "the list is read again");
			SwingUtilities.invokeAndWait(next::doClick);
			await(finish::isEnabled, "Finish enabled after the commit");
			assertNull(shownDialog());
			assertTrue(statements.getText().contains("CREATE VIEW updatetimes"), statements.getText());
			// Committing, closing and reopening makes the table check read through a new
			// connection, so it sees only what was stored.
			DatabaseFactory.commit();
			DatabaseFactory.close();
			DatabaseFactory.open();
			assertTrue(tableExists("ACCOUNT") && tableExists("UPDATETIMES"), "schema committed");
		} finally {
			gui.dispose();
			// Rolling back before closing discards whatever a failed check left uncommitted.
			DatabaseFactory.rollback();
			DatabaseFactory.close();
		}
	}
}
