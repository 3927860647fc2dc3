// Stand-in for the commercial JIDE grid interface com.jidesoft.grid.IFilterableTableModel (not served): a table model
// that hides the rows its filters remove.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

import com.jidesoft.filter.Filter;

public interface IFilterableTableModel extends TableModel {
    /** A filter on one column; ANY_COLUMN for a filter that keeps a row when it keeps any visible column's value. */
    void addFilter(int column, Filter filter);

    void removeFilter(int column, Filter filter);

    void clearFilters();

    boolean isFiltersApplied();

    void setFiltersApplied(boolean applied);

    void refresh();
}
