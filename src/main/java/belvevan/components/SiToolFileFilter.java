/*
 * A Swing file chooser filter that matches file names by a lower-cased extension suffix and shows
 * the extension after the description.
 */
package belvevan.components;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files with the given extension (including the dot), ignoring case.
 */
public class SiToolFileFilter extends FileFilter {
	private final String description;
	private final String extension;

	public SiToolFileFilter(String description, String extension) {
		this.description = description + " (*" + extension + ")";
		// Lowered once here, so accept only has to lower each file name. Locale.ROOT keeps the
		// case folding the same under any default locale.
		this.extension = extension.toLowerCase(Locale.ROOT);
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
