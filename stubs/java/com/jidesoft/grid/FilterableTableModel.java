// Stand-in for the commercial JIDE grid class com.jidesoft.grid.FilterableTableModel (not served): wraps a table model
// and shows only the rows its filters keep. A column filter must keep the row's value in its column; an any-column
// filter must keep the value of at least one visible column. A stricter filter than the one applied before only
// searches the rows still shown, unless all data must be filtered again.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import com.jidesoft.filter.Filter;

public class FilterableTableModel extends AbstractTableModel implements IFilterableTableModel, RowTableModelWrapper, TableModelListener {
    public static final int ANY_COLUMN = -1;

    private final TableModel model;
    private final Map<Integer, List<Filter>> filters = new HashMap<Integer, List<Filter>>();
    /** the filters as they were when the rows were last filtered, to tell whether they grew stricter */
    private Map<Integer, List<Filter>> appliedFilters = new HashMap<Integer, List<Filter>>();
    private boolean filtersApplied;
    private boolean needFilterAllData;
    private int[] indexes;

    public FilterableTableModel(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    public TableModel getActualModel() { return model; }

    public boolean isColumnVisible(int column) { return true; }

    public boolean isNeedFilterAllData() { return needFilterAllData; }

    public void setNeedFilterAllData(boolean needFilterAllData) { this.needFilterAllData = needFilterAllData; }

    public void addFilter(int column, Filter filter) {
        List<Filter> list = filters.get(column);
        if (list == null) {
            list = new ArrayList<Filter>();
            filters.put(column, list);
        }
        list.add(filter);
    }

    public void addFilter(Filter filter) {
        addFilter(ANY_COLUMN, filter);
    }

    public void removeFilter(int column, Filter filter) {
        List<Filter> list = filters.get(column);
        if (list != null) {
            list.remove(filter);
        }
    }

    public void clearFilters() {
        filters.clear();
    }

    public boolean isFiltersApplied() { return filtersApplied; }

    public void setFiltersApplied(boolean applied) {
        filtersApplied = applied;
        refresh();
    }

    /** Filters the rows again and tells the listeners. */
    public void refresh() {
        boolean stricter = !needFilterAllData && indexes != null && isStricterThanApplied();
        filterRows(stricter);
        fireTableDataChanged();
    }

    private static Map<Integer, List<Filter>> copy(Map<Integer, List<Filter>> map) {
        Map<Integer, List<Filter>> result = new HashMap<Integer, List<Filter>>();
        for (Map.Entry<Integer, List<Filter>> entry : map.entrySet()) {
            result.put(entry.getKey(), new ArrayList<Filter>(entry.getValue()));
        }
        return result;
    }

    /** True when each filter applied before has been replaced by one that is stricter than it. */
    private boolean isStricterThanApplied() {
        if (!filtersApplied || appliedFilters.isEmpty()) {
            return false;
        }
        for (Map.Entry<Integer, List<Filter>> entry : appliedFilters.entrySet()) {
            List<Filter> now = filters.get(entry.getKey());
            if (now == null || now.size() != entry.getValue().size()) {
                return false;
            }
            for (int i = 0; i < now.size(); i++) {
                Filter before = entry.getValue().get(i);
                // a filter changed in place can't be compared with what it was, so all rows are filtered again
                if (now.get(i) == before || !now.get(i).stricterThan(before)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void filterRows(boolean onlyShownRows) {
        if (!filtersApplied || filters.isEmpty()) {
            indexes = null;
            appliedFilters = new HashMap<Integer, List<Filter>>();
            return;
        }
        int[] candidates;
        if (onlyShownRows) {
            candidates = indexes;
        } else {
            candidates = new int[model.getRowCount()];
            for (int i = 0; i < candidates.length; i++) {
                candidates[i] = i;
            }
        }
        List<Integer> kept = new ArrayList<Integer>();
        for (int row : candidates) {
            if (isRowKept(row)) {
                kept.add(row);
            }
        }
        indexes = new int[kept.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = kept.get(i);
        }
        appliedFilters = copy(filters);
    }

    private boolean keeps(Filter filter, int row, int column) {
        if (filter instanceof AbstractTableFilter) {
            ((AbstractTableFilter) filter).setRowIndex(row);
            ((AbstractTableFilter) filter).setColumnIndex(column);
        }
        return !filter.isEnabled() || !filter.isValueFiltered(model.getValueAt(row, column));
    }

    protected boolean isRowKept(int row) {
        for (Map.Entry<Integer, List<Filter>> entry : filters.entrySet()) {
            int column = entry.getKey();
            for (Filter filter : entry.getValue()) {
                if (column != ANY_COLUMN) {
                    if (!keeps(filter, row, column)) {
                        return false;
                    }
                    continue;
                }
                boolean any = false;
                for (int c = 0; c < model.getColumnCount() && !any; c++) {
                    any = isColumnVisible(c) && keeps(filter, row, c);
                }
                if (!any) {
                    return false;
                }
            }
        }
        return true;
    }

    public int getActualRowAt(int row) {
        if (indexes == null) {
            return row >= 0 && row < model.getRowCount() ? row : -1;
        }
        return row >= 0 && row < indexes.length ? indexes[row] : -1;
    }

    public int getVisualRowAt(int actualRow) {
        if (indexes == null) {
            return actualRow;
        }
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == actualRow) {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() { return indexes == null ? model.getRowCount() : indexes.length; }
    public int getColumnCount() { return model.getColumnCount(); }
    public String getColumnName(int column) { return model.getColumnName(column); }
    public Class<?> getColumnClass(int column) { return model.getColumnClass(column); }
    public Object getValueAt(int row, int column) { return model.getValueAt(getActualRowAt(row), column); }
    public boolean isCellEditable(int row, int column) { return model.isCellEditable(getActualRowAt(row), column); }
    public void setValueAt(Object value, int row, int column) { model.setValueAt(value, getActualRowAt(row), column); }

    public void tableChanged(TableModelEvent e) {
        if (indexes == null && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
            return;
        }
        filterRows(false);
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }
}
