/*
 * Table column model that can hide and re-show columns while keeping their original relative
 * order. allColumns mirrors every added column, and the inherited tableColumns holds only the
 * visible ones. Adding, removing and moving keep both lists in step. Hiding removes a column from
 * the visible list only, and showing it again puts it back just before the next visible column
 * that follows it in allColumns.
 */
package belvevan.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class HideTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 5023083897619542542L;

	// every column in display order, including the hidden ones
	private List<TableColumn> allColumns = new ArrayList<TableColumn>();
	
	@Override
	public void addColumn(TableColumn tc) {
		allColumns.add(tc);
		super.addColumn(tc);
	}
	
	@Override
	public void removeColumn(TableColumn column) {
		allColumns.remove(column);
		super.removeColumn(column);
	}

	@Override
	public void moveColumn(int columnIndex, int newIndex) {
		// Both indexes are checked against the visible column count, not against allColumns.
		if (columnIndex < 0 || columnIndex >= getColumnCount() || newIndex < 0 || newIndex >= getColumnCount()) {
			throw new IllegalArgumentException("moveColumn() - Index out of range");
		}
		if (columnIndex == newIndex) {
			super.moveColumn(columnIndex, newIndex);		
			return;			
		}
		TableColumn col = tableColumns.get(columnIndex);
		TableColumn col2 = tableColumns.get(newIndex);
		// Read before removing col, so the insert puts col on the far side of col2. For all
		// [A,B,C], moving A onto C gives index 2, then [B,C], then [B,C,A], matching the visible
		// move.
		int column2Index = allColumns.indexOf(col2);
		allColumns.remove(col);
		allColumns.add(column2Index, col);
		super.moveColumn(columnIndex, newIndex);		
	}
	
	/**
	 * Returns false for a model index that no column has.
	 */
	public boolean isColumnVisible(int modelIndex) {
		boolean result = false;
		TableColumn tcAll = findByModelIndex(modelIndex, allColumns);
		if (tcAll != null) {
			result = tableColumns.contains(tcAll);
		}
		return result;	
	}
	
	public void setColumnVisible(int modelIndex, boolean isVisible) {
		TableColumn tc = findByModelIndex(modelIndex, allColumns);
		if (tc != null) {
			if (isVisible) {
				if (!tableColumns.contains(tc)) {
					int n = nextVisibleIndex(tc);
					// super.addColumn appends to the visible list without touching allColumns. For
					// all [A,B,C] and visible [A,C], showing B gives n 1, append gives [A,C,B],
					// and the move gives [A,B,C].
					super.addColumn(tc);
					super.moveColumn(tableColumns.size() - 1, n);
				}
			} else {
				// Only the visible list loses the column, so allColumns keeps its place for a
				// later show.
				super.removeColumn(tc);
			}
		}
	}
	
	// visible position of the first visible column following tc, or the end if none follows
	private int nextVisibleIndex(TableColumn tc) {
		int nextIndex = tableColumns.size();
		if (allColumns.size() > 0) {
			int index = allColumns.indexOf(tc) + 1;
			if (index < allColumns.size()) {
				TableColumn nextAll = allColumns.get(index);
				while (!tableColumns.contains(nextAll)) {
					index++;
					if (index >= allColumns.size()) {
						break;
					}
					nextAll = allColumns.get(index);
				}
				if (index < allColumns.size()) {
					nextIndex = tableColumns.indexOf(nextAll);
				}		
			}
		}		
		return nextIndex;
	}

	/**
	 * Returns the first column with that model index, or null if none has it.
	 */
	private TableColumn findByModelIndex(int modelIndex, Collection<TableColumn> columns) {
		TableColumn result = null;
		for (TableColumn col : columns) {
			if (col.getModelIndex() == modelIndex) {
				result = col;
				break;
			}
		}
		return result;
	}
	
}
