// Stand-in for the commercial JIDE grid interface com.jidesoft.grid.TableModelWrapper (not served): a table
// model that wraps another one.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public interface TableModelWrapper {
    TableModel getActualModel();
}
