/*
 * Menu action that hides one table column through the customizer each time it is invoked; the name
 * given to the constructor becomes the action's label.
 */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

class TableColumnChooserPopupMenuCustomizer$2 extends AbstractAction {
    final JTable table;
    final int modelColumnIndex;
    final TableColumnChooserPopupMenuCustomizer customizer;

    TableColumnChooserPopupMenuCustomizer$2(TableColumnChooserPopupMenuCustomizer tableColumnChooserPopupMenuCustomizer, String defaultName, JTable table, int columnIndex) {
        super(defaultName);
        this.customizer = tableColumnChooserPopupMenuCustomizer;
        this.table = table;
        // Stored as given; the same index goes to hideColumn on every invocation.
        this.modelColumnIndex = columnIndex;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.customizer.hideColumn(this.table, this.modelColumnIndex);
    }
}
