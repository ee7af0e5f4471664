package belvevan.components;

import java.io.File;

import org.w3c.dom.Document;

import belvevan.MainFrame;
import belvevan.Parser;

/**
 * A pane whose data is built as a DOM document through the given Parser, with file name, extension
 * and current directory.
 */
public interface ImportExportPane {
	public String getFileName();

	public String getExtension();

	public File getCurrentDir();

	public void setCurrentDir(File file);

	public Document getData(Parser parser);

	public MainFrame getMainFrame();
}
