// Stand-in for the commercial JIDE grid interface com.jidesoft.grid.TableHeaderPopupMenuCustomizer (not
// served): adds items to the popup menu of a table header.
package com.jidesoft.grid;

import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

public interface TableHeaderPopupMenuCustomizer {
    void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn);
}
