// Stand-in for the commercial JIDE grid class com.jidesoft.grid.AbstractJideCellEditor (not served): a table cell
// editor with the two switches the combo boxes read: whether closing the popup stops editing, and whether Enter
// goes on to the table.
package com.jidesoft.grid;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

public abstract class AbstractJideCellEditor extends AbstractCellEditor implements TableCellEditor {
    private boolean autoStopCellEditing = true;
    private boolean passEnterKeyToTable = false;

    public boolean isAutoStopCellEditing() { return autoStopCellEditing; }

    public void setAutoStopCellEditing(boolean autoStop) { autoStopCellEditing = autoStop; }

    public boolean isPassEnterKeyToTable() { return passEnterKeyToTable; }

    public void setPassEnterKeyToTable(boolean pass) { passEnterKeyToTable = pass; }
}
