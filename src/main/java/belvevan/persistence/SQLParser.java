package belvevan.persistence;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Splits a UTF-8 SQL script into single statements for Statement.execute. Statements end at a ';'
 * outside '...' literals; the ';' is dropped. Blank lines and "--" comments are skipped, line
 * breaks inside a statement are kept. The file is closed when its end is reached.
 */
public class SQLParser
{
	private BufferedReader	reader;
	/** rest of the current line after a ';', null when the next line must be read */
	private String			rest;

	public SQLParser(String path) throws FileNotFoundException
	{
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
	}

	/**
	 * Returns the next non-empty statement, or null at the end of the file. A last statement
	 * without ';' is returned as well.
	 */
	public String getNextStatement() throws IOException
	{
		StringBuilder statement = new StringBuilder();
		// Always false at a statement boundary, since a ';' only ends a statement outside a
		// literal.
		boolean quoted = false;
		// After the end of file the reader is null, so further calls return null without reading.
		while (reader != null)
		{
			if (rest == null)
			{
				rest = reader.readLine();
				if (rest == null)
				{
					reader.close();
					reader = null;
					break;
				}
			}
			String text = rest;
			// Cleared before scanning; only a ';' on this line sets it again.
			rest = null;
			int end = text.length();
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				// an escaped quote '' toggles twice, so it stays inside the literal
				if (c == '\'')
					quoted = !quoted;
				else if (!quoted && c == '-' && text.startsWith("--", i))
				{
					end = i;
					break;
				}
				else if (!quoted && c == ';')
				{
					end = i;
					// The text after ';' is scanned next, e.g. "a;b;" yields "a" and then "b".
					rest = text.substring(i + 1);
					break;
				}
			}
			String part = text.substring(0, end);
			// blank and comment-only lines are skipped, except inside a literal
			if (quoted || part.trim().length() > 0)
			{
				statement.append(part);
				// A line break is added only when the line ended here, not after a ';'.
				if (rest == null)
					statement.append('\n');
			}
			if (rest != null)
			{
				String sql = statement.toString().trim();
				if (sql.length() > 0)
					return sql;
				// An empty statement such as ";;" is dropped and the scan goes on.
				statement.setLength(0);
			}
		}
		// End of file: a statement without ';' is returned, or null if nothing is left.
		String sql = statement.toString().trim();
		return sql.length() > 0 ? sql : null;
	}
}
