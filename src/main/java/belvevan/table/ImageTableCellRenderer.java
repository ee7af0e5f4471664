/*
 * Draws cells whose value is an Icon in one reused opaque JLabel. Each call first gets the
 * component from an AlternateLineTableCellRenderer only to copy its background, so these cells
 * share that renderer's row colours. Any value that is not an Icon leaves the label blank.
 */
package belvevan.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ImageTableCellRenderer implements TableCellRenderer {
	private TableCellRenderer delegate = new AlternateLineTableCellRenderer();
    protected Component renderer;
    protected JLabel canvas;
    public ImageTableCellRenderer() {
        canvas = new JLabel();
        canvas.setOpaque(true);
    }
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean selected, boolean focused, int row, int column) {
    	renderer = delegate.getTableCellRendererComponent(table, value, selected, focused, row, column);
        Color bg = renderer.getBackground();
        canvas.setBackground(bg);
        if (value instanceof Icon) {
        	canvas.setIcon((Icon) value);
        } else {
        	// The label is shared by every cell, so it must be cleared here or the last icon drawn
        	// would show again.
        	canvas.setIcon(null);
        }
        return canvas;
    }
}
