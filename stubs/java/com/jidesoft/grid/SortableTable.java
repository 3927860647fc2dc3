// Stand-in for the commercial JIDE grid class com.jidesoft.grid.SortableTable (not served): a JideTable that
// wraps its model in a SortableTableModel and sorts on a header click (shift adds a sort column).
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class SortableTable extends JideTable {
    private boolean sortable = true;
    private final MouseAdapter headerSorter = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            JTableHeader header = getTableHeader();
            if (!isSortable() || header == null || !SwingUtilities.isLeftMouseButton(e) || header.getCursor().getType() != 0) {
                return;
            }
            int view = header.columnAtPoint(e.getPoint());
            if (view < 0) {
                return;
            }
            int column = convertColumnIndexToModel(view);
            SortableTableModel model = getSortableTableModel();
            if (model != null) {
                // A click here only switches between ascending and descending and never returns
                // the column to unsorted, unlike JIDE's SortableTable, which by default unsorts a
                // column on the third click.
                boolean ascending = !model.isColumnSorted(column) || !model.isSortedAscending(column);
                sortColumn(column, !e.isShiftDown(), ascending);
            }
        }
    };

    public SortableTable() {
        super();
        installSorter();
    }

    public SortableTable(TableModel model) {
        super(model);
        installSorter();
    }

    private void installSorter() {
        if (getTableHeader() != null) {
            getTableHeader().removeMouseListener(headerSorter);
            getTableHeader().addMouseListener(headerSorter);
        }
    }

    @Override
    public void setModel(TableModel model) {
        if (model != null && !(model instanceof SortableTableModel)) {
            model = createSortableTableModel(model);
        }
        super.setModel(model);
    }

    protected SortableTableModel createSortableTableModel(TableModel model) {
        return new SortableTableModel(model);
    }

    public SortableTableModel getSortableTableModel() {
        return getModel() instanceof SortableTableModel ? (SortableTableModel) getModel() : null;
    }

    /** The model the sortable model wraps. */
    public TableModel getActualModel() {
        SortableTableModel model = getSortableTableModel();
        return model != null ? model.getActualModel() : getModel();
    }

    public boolean isSortable() { return sortable; }

    public void setSortable(boolean sortable) { this.sortable = sortable; }

    public void sortColumn(int column, boolean reset, boolean ascending) {
        SortableTableModel model = getSortableTableModel();
        if (model != null) {
            model.sortColumn(column, reset, ascending);
            if (getTableHeader() != null) {
                getTableHeader().repaint();
            }
        }
    }

    public void sortColumn(int column) {
        SortableTableModel model = getSortableTableModel();
        if (model != null) {
            sortColumn(column, true, !model.isColumnSorted(column) || !model.isSortedAscending(column));
        }
    }

    public void unsort() {
        SortableTableModel model = getSortableTableModel();
        if (model != null) {
            model.unsort();
        }
    }

    /** The row of the actual model shown at the given view row. */
    public int getActualRowAt(int row) {
        return TableModelWrapperUtils.getActualRowAt(getModel(), row);
    }

    /** The view row that shows the given row of the actual model. */
    public int getSortedRowAt(int actualRow) {
        return TableModelWrapperUtils.getRowAt(getModel(), actualRow);
    }

    @Override
    public void setTableHeader(JTableHeader header) {
        JTableHeader old = getTableHeader();
        if (old != null) {
            old.removeMouseListener(headerSorter);
        }
        super.setTableHeader(header);
        if (header != null && headerSorter != null) {
            header.addMouseListener(headerSorter);
        }
    }
}
