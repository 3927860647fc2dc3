// Stand-in for the commercial JIDE grid class com.jidesoft.grid.SortableTableModel (not served): wraps a
// table model and shows its rows sorted by one or more columns.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import com.jidesoft.comparator.ObjectComparatorManager;

public class SortableTableModel extends AbstractTableModel implements RowTableModelWrapper, TableModelListener {
    private final TableModel model;
    /** sort keys, most significant first: column index, ascending flag */
    private final List<int[]> sortKeys = new ArrayList<int[]>();
    private final Set<Integer> unsortableColumns = new HashSet<Integer>();
    private int[] indexes = new int[0];
    private int[] reverse = new int[0];

    public SortableTableModel(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        rebuild();
    }

    public TableModel getActualModel() { return model; }

    public int getRowCount() { return indexes.length; }
    public int getColumnCount() { return model.getColumnCount(); }
    public String getColumnName(int column) { return model.getColumnName(column); }
    public Class<?> getColumnClass(int column) { return model.getColumnClass(column); }
    public boolean isCellEditable(int row, int column) { return model.isCellEditable(getActualRowAt(row), column); }
    public Object getValueAt(int row, int column) { return model.getValueAt(getActualRowAt(row), column); }
    public void setValueAt(Object value, int row, int column) { model.setValueAt(value, getActualRowAt(row), column); }

    public int getActualRowAt(int row) {
        return row >= 0 && row < indexes.length ? indexes[row] : -1;
    }

    public int getVisualRowAt(int actualRow) {
        return actualRow >= 0 && actualRow < reverse.length ? reverse[actualRow] : -1;
    }

    public boolean isColumnSortable(int column) { return !unsortableColumns.contains(column); }

    public void setColumnSortable(int column, boolean sortable) {
        if (sortable) {
            unsortableColumns.remove(column);
        } else {
            unsortableColumns.remove(column);
            unsortableColumns.add(column);
        }
    }

    /**
     * Sorts by the given column. With reset the earlier sort columns are dropped, else the column is
     * added as the least significant key (or its order changed if it is already one).
     */
    public void sortColumn(int column, boolean reset, boolean ascending) {
        if (!isColumnSortable(column)) {
            return;
        }
        if (reset) {
            sortKeys.clear();
        }
        for (int[] key : sortKeys) {
            if (key[0] == column) {
                key[1] = ascending ? 1 : 0;
                resort();
                return;
            }
        }
        sortKeys.add(new int[]{column, ascending ? 1 : 0});
        resort();
    }

    public void sortColumn(int column) { sortColumn(column, true, !isSortedAscending(column) || !isColumnSorted(column)); }

    public void unsort() {
        sortKeys.clear();
        resort();
    }

    public boolean isColumnSorted(int column) { return sortKeyOf(column) != null; }

    public boolean isSortedAscending(int column) {
        int[] key = sortKeyOf(column);
        return key == null || key[1] == 1;
    }

    private int[] sortKeyOf(int column) {
        for (int[] key : sortKeys) {
            if (key[0] == column) {
                return key;
            }
        }
        return null;
    }

    public void resort() {
        rebuild();
        fireTableDataChanged();
    }

    @SuppressWarnings("unchecked")
    private int compareRows(int a, int b) {
        for (int[] key : sortKeys) {
            Object va = model.getValueAt(a, key[0]);
            Object vb = model.getValueAt(b, key[0]);
            int n;
            if (va == null || vb == null) {
                n = va == vb ? 0 : (va == null ? -1 : 1);
            } else {
                n = ObjectComparatorManager.getComparator(model.getColumnClass(key[0])).compare(va, vb);
            }
            if (n != 0) {
                return key[1] == 1 ? n : -n;
            }
        }
        return a - b;
    }

    private void rebuild() {
        int count = model.getRowCount();
        Integer[] rows = new Integer[count];
        for (int i = 0; i < count; i++) {
            rows[i] = i;
        }
        if (!sortKeys.isEmpty()) {
            Arrays.sort(rows, (a, b) -> compareRows(a, b));
        }
        indexes = new int[count];
        reverse = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = rows[i];
            reverse[rows[i]] = i;
        }
    }

    /**
     * Re-sorts on every change of the wrapped model. Updated rows that keep their places are passed on as
     * updates of the rows showing them; anything else is a change of all data.
     */
    public void tableChanged(TableModelEvent e) {
        int[] before = indexes;
        rebuild();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else if (sortKeys.isEmpty() && e.getLastRow() != Integer.MAX_VALUE) {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        } else if (e.getType() == TableModelEvent.UPDATE && e.getLastRow() != Integer.MAX_VALUE && Arrays.equals(before, indexes)) {
            for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
                int visual = getVisualRowAt(row);
                if (visual >= 0) {
                    fireTableChanged(new TableModelEvent(this, visual, visual, e.getColumn(), TableModelEvent.UPDATE));
                }
            }
        } else {
            fireTableDataChanged();
        }
    }
}
