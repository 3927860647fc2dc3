// Stand-in for the commercial JIDE grid class com.jidesoft.grid.AbstractTableFilter (not served): a filter that is told
// the row and column of the cell whose value it tests.
package com.jidesoft.grid;

import com.jidesoft.filter.AbstractFilter;

public abstract class AbstractTableFilter extends AbstractFilter {
    private int rowIndex = -1;
    private int columnIndex = -1;

    public int getRowIndex() { return rowIndex; }

    public void setRowIndex(int rowIndex) { this.rowIndex = rowIndex; }

    public int getColumnIndex() { return columnIndex; }

    public void setColumnIndex(int columnIndex) { this.columnIndex = columnIndex; }
}
