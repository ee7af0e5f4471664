/*
 * Defines a JTable whose constructors pass straight through to JTable and whose getRowHeight()
 * returns a fixed 18 pixels.
 */
package belvevan.table;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class MinimumRowHeightTable extends JTable {
	private static final long serialVersionUID = 3355832462722913914L;
	private final int preferredHeight = 18;

	public MinimumRowHeightTable() {
		super();
	}
	
	public MinimumRowHeightTable(TableModel dm) {
		super(dm);
	}
	
	public MinimumRowHeightTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

	public MinimumRowHeightTable(
	        TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
	    super(dm, cm, sm);
	}
	
	@Override
	public int getRowHeight() {
	    return preferredHeight;
	}
}
