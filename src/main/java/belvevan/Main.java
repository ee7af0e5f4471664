package belvevan;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Start and end of the archive program.
 */
public class Main {

	public static void main(String[] args) {
		// The frame is built on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainFrame frame = new MainFrame();
				frame.validate();
				// null centres the frame on the screen.
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Ends the program after MainFrame has saved its state and closed the database. With restart
	 * set, a fresh JVM is launched first, because look-and-feel defaults survive an in-process
	 * switch and the embedded database is released only when this JVM ends. The new JVM gets this
	 * one's system properties and memory options (-D, -X, such as belvevan.configdir or
	 * belvevan.http.port), but no debugger options.
	 */
	public static void finish(boolean restart) {
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		if (restart) {
			List<String> command = new ArrayList<String>();
			command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
			for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
				// Only -D and -X options are passed on, with -Xdebug and -Xrunjdwp dropped.
				// -agentlib options match neither prefix, so they are left out too.
				if ((argument.startsWith("-D") || argument.startsWith("-X")) && !argument.startsWith("-Xdebug")
						&& !argument.startsWith("-Xrunjdwp")) {
					command.add(argument);
				}
			}
			command.add("-cp");
			command.add(System.getProperty("java.class.path"));
			// The main class is started by name, so program arguments of this run are not passed
			// on.
			command.add(Main.class.getName());
			try {
				// The new JVM writes to this console. A failed start is only printed, and the
				// program still exits.
				new ProcessBuilder(command).inheritIO().start();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Reached with or without restart. The started process keeps running after this JVM exits.
		System.exit(0);
	}
}
