// Stand-in for the commercial JIDE grid interface com.jidesoft.grid.HeaderStyleModel (not served): a table
// model that gives each header cell its own CellStyle.
package com.jidesoft.grid;

public interface HeaderStyleModel {
    CellStyle getHeaderStyleAt(int rowIndex, int columnIndex);

    boolean isHeaderStyleOn();
}
