package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class QuickTableFilterField$1$0 extends AbstractAction {
   final QuickTableFilterField$1 this$1;

   QuickTableFilterField$1$0(QuickTableFilterField$1 dialog, String name) {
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

      // With no tree, list or dual list present, the selection stays null and the searching
      // columns keep their current value. The dialog still closes with result 0.
      if (selected != null) {
         this.this$1.this$0.setSearchingColumnIndices(selected);
      }

      this.this$1.setDialogResult(0);
      this.this$1.setVisible(false);
   }
}
