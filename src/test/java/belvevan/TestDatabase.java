package belvevan;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import belvevan.persistence.DatabaseFactory;
import belvevan.persistence.SQLParser;

/**
 * Creates a fresh Derby database in a folder from the shipped schema, as InitGui does, and points
 * the programs' datasource.properties lookup at it.
 */
public final class TestDatabase {

	/**
	 * Writes a datasource.properties for a Derby database named test in dir, runs the shipped
	 * schema into it, commits and closes. A test that then opens the program finds a database that
	 * already has a schema and no DAOs cached from this setup.
	 */
	public static void create(Path dir) throws Exception {
		Path properties = dir.resolve("datasource.properties");
		try (Writer out = new FileWriter(properties.toFile())) {
			out.write("database.Driver=org.apache.derby.jdbc.EmbeddedDriver\n");
			out.write("database.URL=jdbc:derby:test;create=true\n");
			// Backslash is an escape character in a properties file, so Windows separators are
			// turned into '/' to survive loading.
			out.write("database.path=" + dir.toAbsolutePath().toString().replace("\\", "/") + "\n");
		}
		// This is set before open() so that open() reads the file just written.
		System.setProperty("belvevan.configdir", dir.toString());
		DatabaseFactory.open();
		try (Statement statement = DatabaseFactory.getConnection().createStatement()) {
			SQLParser parser = new SQLParser("sql/derby.sql");
			String sql;
			while ((sql = parser.getNextStatement()) != null)
				statement.execute(sql);
		}
		DatabaseFactory.commit();
		DatabaseFactory.close();
		// The schema run may have created and cached DAOs, and the first program start must not
		// see them.
		newRun();
	}

	/** Forgets the DAOs and their caches, as a new start of the program does. */
	public static void newRun() throws ReflectiveOperationException {
		// This reaches a private static field by its name, so renaming daos in DatabaseFactory
		// breaks every test.
		Field daos = DatabaseFactory.class.getDeclaredField("daos");
		daos.setAccessible(true);
		((Map<?, ?>) daos.get(null)).clear();
	}

	public static String sample(String name) throws IOException {
		return Files.readString(Path.of("src/test/resources/samples", name));
	}

	/**
	 * Runs the task on the event dispatch thread and hands back its result or its failure.
	 */
	public static <T> T edt(Callable<T> task) throws Exception {
		// invokeAndWait would wrap a failure in an InvocationTargetException. Catching inside the
		// task lets the caller get the original exception or assertion error.
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		// Errors such as AssertionError are rethrown unchanged, so JUnit reports them as assertion
		// failures.
		if (failure.get() instanceof Error)
			throw (Error) failure.get();
		if (failure.get() != null)
			throw (Exception) failure.get();
		// This is null when the task returned null.
		return result.get();
	}
}
