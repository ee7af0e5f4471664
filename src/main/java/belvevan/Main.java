package belvevan;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Start and end of the archive program.
 */
public class Main {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainFrame frame = new MainFrame();
				frame.validate();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Ends the program after MainFrame has saved its state and closed the database. With restart
	 * set, a fresh JVM is launched first, because look-and-feel defaults survive an in-process
	 * switch and the embedded database is released only when this JVM ends.
	 */
	public static void finish(boolean restart) {
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		if (restart) {
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			try {
				new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Main.class.getName()).inheritIO().start();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		System.exit(0);
	}
}
