package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

class QuickTableFilterField$7 extends AbstractAction {
   final FilterableTreeTableModel val$treeTableModel;
   final QuickTableFilterField this$0;

   QuickTableFilterField$7(QuickTableFilterField field, FilterableTreeTableModel model) {
      this.this$0 = field;
      this.val$treeTableModel = model;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // The event source must be a JMenuItem. Its selected state becomes the keep-parent-node
      // setting.
      JMenuItem menuItem = (JMenuItem)e.getSource();
      this.val$treeTableModel.setKeepParentNode(menuItem.isSelected());
      // The setting is stored in every case, but the filter is reapplied only when the search text
      // is non-empty.
      if (!JideTable.lb && this.this$0._searchingText == null) {
         return;
      }

      if (this.this$0._searchingText.length() == 0) {
         return;
      }

      this.this$0.setConfigurationChanged(true);
      this.this$0.applyFilter();
   }
}
