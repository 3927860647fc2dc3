/*
 * Action that opens the column chooser: it finds the table's window and asks the field to build
 * the dialog, titled from resource key Filter.FilterChooserDialogTitle. It then fills the dialog
 * with the offered and currently searched columns, positions it and shows it.
 */
package com.jidesoft.grid;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class QuickTableFilterField$6 extends AbstractAction {
   final QuickTableFilterField quickTableFilterField;

   QuickTableFilterField$6(QuickTableFilterField field, String name) {
      super(name);
      this.quickTableFilterField = field;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      Window window = JideSwingUtilities.getWindowForComponent(this.quickTableFilterField.getTable());
      TableColumnChooserDialog dialog = this.quickTableFilterField.createFilterChooserDialog(window, this.quickTableFilterField.getResourceString("Filter.FilterChooserDialogTitle"), this.quickTableFilterField.getTable());
      // A null dialog from createFilterChooserDialog means nothing is shown; with
      // JideTable.flowFlag set, this check and the setup below are skipped.
      if (!JideTable.flowFlag && dialog == null) {
         return;
      }

      if (!JideTable.flowFlag) {
         dialog.setOfferedColumns(this.quickTableFilterField.getColumnIndices());
         dialog.setCheckedColumns(this.quickTableFilterField.getSearchingColumnIndices());
         dialog.pack();
      }

      // The dialog is placed relative to the window when one was found, and relative to the table
      // otherwise.
      dialog.setLocationRelativeTo(window != null ? window : this.quickTableFilterField.getTable());
      dialog.setVisible(true);
   }
}
