package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class QuickTableFilterField$0$1 extends AbstractAction {
   final QuickTableFilterField$0 this$1;

   QuickTableFilterField$0$1(QuickTableFilterField$0 dialog, String name) {
      super(name);
      this.this$1 = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      int[] selected = null;
      if (!JideTable.lb && this.this$1._tree != null) {
         selected = this.this$1.a(this.this$1.getSelectedColumns());
      } else if (!JideTable.lb && this.this$1._list != null) {
         selected = this.this$1.a(this.this$1.getSelectedColumns());
      } else if (!JideTable.lb && this.this$1._dualList != null) {
         selected = this.this$1.getSelectedColumns();
      } else if (JideTable.lb) {
         selected = this.this$1.getSelectedColumns();
      }

      // The selection stays null when no tree, list or dual list is present, and then the
      // searching columns are left unchanged. The dialog still closes with result 0 either way.
      if (selected != null) {
         this.this$1.this$0.setSearchingColumnIndices(selected);
      }

      this.this$1.setDialogResult(0);
      this.this$1.setVisible(false);
   }
}
