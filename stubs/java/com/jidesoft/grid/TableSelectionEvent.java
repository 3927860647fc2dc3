// Stand-in for the commercial JIDE grid class com.jidesoft.grid.TableSelectionEvent (not served): the block
// of cells whose selection changed in a JideTable.
package com.jidesoft.grid;

import java.util.EventObject;

public class TableSelectionEvent extends EventObject {
    private final int firstRow;
    private final int lastRow;
    private final int firstColumn;
    private final int lastColumn;
    private final boolean isAdjusting;

    public TableSelectionEvent(Object source, int firstRow, int lastRow, int firstColumn, int lastColumn, boolean isAdjusting) {
        super(source);
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
        this.isAdjusting = isAdjusting;
    }

    public int getFirstRowIndex() { return firstRow; }
    public int getLastRowIndex() { return lastRow; }
    public int getFirstColumnIndex() { return firstColumn; }
    public int getLastColumnIndex() { return lastColumn; }
    public boolean getValueIsAdjusting() { return isAdjusting; }
}
