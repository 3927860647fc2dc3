/*
 * Menu action that shows every column of a table and then reapplies the column order recorded just
 * before, using the customizer for all three steps.
 */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;

class TableColumnChooserPopupMenuCustomizer$3 extends AbstractAction {
    final JTable table;
    final TableColumnChooserPopupMenuCustomizer customizer;

    TableColumnChooserPopupMenuCustomizer$3(TableColumnChooserPopupMenuCustomizer tableColumnChooserPopupMenuCustomizer, String defaultName, JTable table) {
        super(defaultName);
        this.customizer = tableColumnChooserPopupMenuCustomizer;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Identifiers are read before showAllColumns, so restoreColumnOrder gets the columns as they were
        // before showing all of them.
        List identifiers = this.customizer.getVisibleColumnOrder(this.table);

        // Runs after the order is captured and before it is restored, so the restore works on the
        // table with all columns present.
        this.customizer.showAllColumns(this.table);

        TableColumnChooserPopupMenuCustomizer.restoreColumnOrder(this.customizer, identifiers, this.table);
    }
}
