/*
 * Swing action that confirms the column chooser dialog: it reads the dialog's selected columns,
 * hands them to the owning filter field as its searching column indices, records dialog result 0
 * and hides the dialog.
 */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class QuickTableFilterField$1$0 extends AbstractAction {
   final QuickTableFilterField$1 dialog;

   QuickTableFilterField$1$0(QuickTableFilterField$1 dialog, String name) {
      super(name);
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Tree and list selections go through toModelColumns; a dual list selection, or any
      // selection while JideTable.flowFlag is set, is passed on as returned.
      int[] selected = null;
      if (!JideTable.flowFlag && this.dialog._tree != null) {
         selected = this.dialog.toModelColumns(this.dialog.getSelectedColumns());
      } else if (!JideTable.flowFlag && this.dialog._list != null) {
         selected = this.dialog.toModelColumns(this.dialog.getSelectedColumns());
      } else if (!JideTable.flowFlag && this.dialog._dualList != null) {
         selected = this.dialog.getSelectedColumns();
      } else if (JideTable.flowFlag) {
         selected = this.dialog.getSelectedColumns();
      }

      // If the flag is clear and the dialog has no tree, list or dual list, selected stays null
      // and the field's searching columns are left unchanged.
      if (selected != null) {
         this.dialog.quickTableFilterField.setSearchingColumnIndices(selected);
      }

      this.dialog.setDialogResult(0);
      this.dialog.setVisible(false);
   }
}
