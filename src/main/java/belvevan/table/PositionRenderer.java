package belvevan.table;

import javax.swing.SwingConstants;

import belvevan.components.Position;

/**
 * Shows a position id as "[g:s:p]"; other values by their text.
 */
public class PositionRenderer extends AlternateLineTableCellRenderer {
	private static final long serialVersionUID = 6603781468409270511L;

	public PositionRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	protected void setValue(Object value) {
		// Numbers are read as position ids.
		if (value instanceof Number) {
			setText(Position.createFromId(((Number) value).intValue()).toString());
		} else {
			setText(value == null ? "" : value.toString());
		}
	}

	/**
	 * Cell value of the report tables: a position with an optional planet name. It sorts by
	 * position id (a plain string would put "[1:100:1]" before "[1:23:1]"), then by name.
	 */
	public static final class PositionText implements Comparable<PositionText> {
		private final int id;
		private final String text;

		public PositionText(int id, String name) {
			this.id = id;
			String position = Position.createFromId(id).toString();
			// The name is trimmed; a null or blank name gives the position alone.
			this.text = name == null || name.trim().isEmpty() ? position : position + " " + name.trim();
		}

		@Override
		public int compareTo(PositionText other) {
			int rv = Integer.compare(id, other.id);
			// Ties on the id are ordered by the text, which keeps compareTo consistent with
			// equals.
			return rv != 0 ? rv : text.compareTo(other.text);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof PositionText && ((PositionText) obj).id == id
					&& ((PositionText) obj).text.equals(text);
		}

		@Override
		public int hashCode() {
			// Hashing only the id is enough, since equal values always share an id.
			return id;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
