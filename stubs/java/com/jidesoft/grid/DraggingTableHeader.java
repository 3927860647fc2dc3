// Stand-in for the commercial JIDE grid class com.jidesoft.grid.DraggingTableHeader (not served): the plain
// header of a JideTable, whose columns can be dragged to reorder them.
package com.jidesoft.grid;

import javax.swing.table.TableColumnModel;

public class DraggingTableHeader extends CellStyleTableHeader {
    public DraggingTableHeader() {
    }

    public DraggingTableHeader(TableColumnModel model) {
        super(model);
        setReorderingAllowed(true);
    }
}
