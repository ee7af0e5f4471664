package belvevan.table;

import javax.swing.SwingConstants;

/**
 * Note text: the notes icon with the text as tooltip when there is a note, otherwise an empty
 * cell.
 */
public class NotesTableCellRenderer extends AlternateLineTableCellRenderer {
	private static final long serialVersionUID = -7853093106405626157L;

	public NotesTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	protected void setValue(Object value) {
		// toHtml gives null for a blank note, so such a note shows neither an icon nor a tooltip.
		String tip = toHtml(value == null ? null : value.toString());
		// The note text is never shown in the cell, only in the tooltip.
		setText("");
		setIcon(tip == null ? null : IconTableCellRenderer.getIcon("/notes-small.png", 16));
		setToolTipText(tip);
	}
}
