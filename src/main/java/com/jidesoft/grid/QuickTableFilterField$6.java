package com.jidesoft.grid;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class QuickTableFilterField$6 extends AbstractAction {
   final QuickTableFilterField this$0;

   QuickTableFilterField$6(QuickTableFilterField field, String name) {
      super(name);
      this.this$0 = field;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      Window window = JideSwingUtilities.getWindowForComponent(this.this$0.getTable());
      TableColumnChooserDialog dialog = this.this$0.createFilterChooserDialog(window, this.this$0.getResourceString("Filter.FilterChooserDialogTitle"), this.this$0.getTable());
      // A null dialog from the factory method means no chooser is shown.
      if (!JideTable.lb && dialog == null) {
         return;
      }

      if (!JideTable.lb) {
         // The column lists are loaded before pack so the packed size accounts for them.
         dialog.c(this.this$0.getColumnIndices());
         dialog.b(this.this$0.getSearchingColumnIndices());
         dialog.pack();
      }

      // Centers on the table's window, or on the table itself when it has no window ancestor.
      dialog.setLocationRelativeTo(window != null ? window : this.this$0.getTable());
      dialog.setVisible(true);
   }
}
