/*
 * Menu action that resets a table's columns to their default setup through TableColumnChooser and
 * then reapplies the visible column order captured beforehand.
 */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;

class TableColumnChooserPopupMenuCustomizer$4 extends AbstractAction {
    final JTable table;
    final TableColumnChooserPopupMenuCustomizer customizer;

    TableColumnChooserPopupMenuCustomizer$4(TableColumnChooserPopupMenuCustomizer tableColumnChooserPopupMenuCustomizer, String defaultName, JTable table) {
        super(defaultName);
        this.customizer = tableColumnChooserPopupMenuCustomizer;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Read before resetColumnsToDefault, so restoreColumnOrder gets the identifiers as they were
        // before the reset.
        List identifiers = this.customizer.getVisibleColumnOrder(this.table);

        TableColumnChooser.resetColumnsToDefault(this.table);
        // Called through a static helper with the customizer passed explicitly, after the reset,
        // so the earlier visible order is applied on top of the default columns.
        TableColumnChooserPopupMenuCustomizer.restoreColumnOrder(this.customizer, identifiers, this.table);
    }
}
