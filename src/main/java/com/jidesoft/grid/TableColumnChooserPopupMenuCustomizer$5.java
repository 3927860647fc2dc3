/*
 * Menu action that opens a column chooser dialog for a table. The customizer builds the dialog,
 * titled from the grid resource bundle for the table's locale. The action fills it with the fixed
 * and hidden column indices and the display names, packs it and shows it. It is placed relative to
 * the table's scroll pane, or the table when there is none.
 */
package com.jidesoft.grid;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

class TableColumnChooserPopupMenuCustomizer$5 extends AbstractAction {
    final JTable table;
    /**
     * Both index arrays are stored as given and handed unchanged to the dialog.
     */
    final int[] fixedColumns;
    final int[] hiddenColumns;
    final TableColumnChooserPopupMenuCustomizer customizer;

    TableColumnChooserPopupMenuCustomizer$5(TableColumnChooserPopupMenuCustomizer tableColumnChooserPopupMenuCustomizer, String defaultName, JTable table, int[] fixedColumns, int[] hiddenColumns) {
        super(defaultName);
        this.customizer = tableColumnChooserPopupMenuCustomizer;
        this.table = table;
        this.fixedColumns = fixedColumns;
        this.hiddenColumns = hiddenColumns;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Window window = JideSwingUtilities.getWindowForComponent(this.table);
        TableColumnChooserDialog tcc = this.customizer.createTableColumnChooserDialog(window,
                GridResource.getResourceBundle(this.table.getLocale()).getString("TableColumnChooser.dialogTitle"), this.table);
        Component component = tcc;
        if (!JideTable.flowFlag) {
            // While JideTable.flowFlag is clear, a null dialog from createTableColumnChooserDialog means
            // nothing is shown.
            if (tcc == null) {
                return;
            }
            tcc.setFixedColumns(this.fixedColumns);
            tcc.setHiddenColumns(this.hiddenColumns);
            tcc.setDescriptions(this.customizer.getDisplayColumnNames());
            tcc.pack();

            // center the dialog over the table's scroll pane when there is one
            component = JideSwingUtilities.getScrollPane(this.table);
        }
        // With flowFlag set, component still holds the dialog itself; otherwise a null scroll pane
        // falls back to the table.
        tcc.setLocationRelativeTo(component != null ? component : this.table);
        tcc.setVisible(true);
    }
}
