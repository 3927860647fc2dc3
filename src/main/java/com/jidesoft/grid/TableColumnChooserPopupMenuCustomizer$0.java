/*
 * Listens to a checkable menu item for one table column and, while JideTable.flowFlag is clear,
 * shows or hides that column through the customizer to match the item's selected state.
 */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JTable;

class TableColumnChooserPopupMenuCustomizer$0 implements ActionListener {
    final JTable actualTable;
    final int columnIndex;
    final Object columnIdentifier;
    final TableColumnChooserPopupMenuCustomizer customizer;

    TableColumnChooserPopupMenuCustomizer$0(TableColumnChooserPopupMenuCustomizer tableColumnChooserPopupMenuCustomizer, JTable table, int columnIndex, Object columnIdentifier) {
        this.customizer = tableColumnChooserPopupMenuCustomizer;
        this.actualTable = table;
        this.columnIndex = columnIndex;
        this.columnIdentifier = columnIdentifier;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean flag = JideTable.flowFlag;
        // The event source must be an AbstractButton, such as a check box menu item; any other
        // source throws ClassCastException here.
        boolean isSelected = ((AbstractButton) e.getSource()).isSelected();
        if (!flag) {
            if (isSelected) {
                // Checked means show; showing also needs the column identifier, while hiding below
                // uses only the index.
                this.customizer.showColumn(this.actualTable, this.columnIndex, this.columnIdentifier);
            } else {
                this.customizer.hideColumn(this.actualTable, this.columnIndex);
            }
        }
        if (!flag) {
            return;
        }
        // Reached only when JideTable.flowFlag is set; the column is then shown whatever the checked
        // state.
        this.customizer.showColumn(this.actualTable, this.columnIndex, this.columnIdentifier);
    }
}
