// Stand-in for a dialog of the commercial JIDE grid class com.jidesoft.grid.QuickTableFilterField (not served), under
// the name its in-tree OK action QuickTableFilterField$0$1 names it: the column chooser in which the searched columns
// of the quick filter field are checked (plain tables). OK makes the checked columns the searched ones.
package com.jidesoft.grid;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.JTable;

class QuickTableFilterField$0 extends TableColumnChooserDialog {
    final QuickTableFilterField quickTableFilterField;

    QuickTableFilterField$0(QuickTableFilterField field, Window owner, String title, JTable table) {
        super(owner, title, table);
        this.quickTableFilterField = field;
    }

    @Override
    protected Action createOKAction(String name) {
        return new QuickTableFilterField$0$1(this, name);
    }
}
