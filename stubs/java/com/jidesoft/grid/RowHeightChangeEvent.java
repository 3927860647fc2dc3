// Stand-in for the commercial JIDE grid class com.jidesoft.grid.RowHeightChangeEvent (not served): the rows
// of a JideTable whose height changed.
package com.jidesoft.grid;

import java.util.EventObject;

public class RowHeightChangeEvent extends EventObject {
    private final int firstRow;
    private final int lastRow;

    public RowHeightChangeEvent(Object source, int firstRow, int lastRow) {
        super(source);
        this.firstRow = firstRow;
        this.lastRow = lastRow;
    }

    public int getFirstRow() { return firstRow; }
    public int getLastRow() { return lastRow; }
}
