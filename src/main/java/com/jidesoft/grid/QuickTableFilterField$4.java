package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

class QuickTableFilterField$4 extends AbstractAction {
   final JMenuItem val$columnMenuItem;
   final int val$index;
   final QuickTableFilterField this$0;

   QuickTableFilterField$4(QuickTableFilterField field, JMenuItem item, int index) {
      this.this$0 = field;
      this.val$columnMenuItem = item;
      this.val$index = index;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Passes the menu item along with the column index captured when this action was built, so
      // each item reports its own column.
      this.this$0.a(this.val$columnMenuItem, this.val$index);
   }
}
