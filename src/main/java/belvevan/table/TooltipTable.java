package belvevan.table;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table whose tooltip is the renderer's own tooltip or, failing that, the text of a cell that is
 * too narrow to show it. Cells of classes without their own renderer get striped rows.
 */
public class TooltipTable extends JTable {
	private static final long serialVersionUID = -3391873010367522615L;

	public TooltipTable(TableModel model) {
		super(model);
		setDefaultRenderer(Object.class, new AlternateLineTableCellRenderer());
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		String rv = super.getToolTipText(event);
		if (rv == null) {
			Point point = event.getPoint();
			int row = rowAtPoint(point);
			int column = columnAtPoint(point);
			// rowAtPoint and columnAtPoint return -1 outside the cells, and prepareRenderer needs
			// real indices.
			if (row >= 0 && column >= 0) {
				// prepareRenderer loads this cell's value into the shared renderer, so its text
				// and preferred size belong to this cell.
				Component c = prepareRenderer(getCellRenderer(row, column), row, column);
				if (c instanceof JLabel) {
					String text = ((JLabel) c).getText();
					// Only text wider than the cell becomes the tooltip. Blank text never does.
					if (text != null && text.trim().length() > 0
							&& c.getPreferredSize().width > getCellRect(row, column, false).width) {
						rv = text;
					}
				}
			}
		}
		return rv;
	}
}
