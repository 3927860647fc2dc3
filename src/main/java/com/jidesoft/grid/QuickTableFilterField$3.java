/*
 * Action for the search-all menu item: when that item is selected, it sets the field's searching
 * column indices to null and reapplies the filter.
 */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

class QuickTableFilterField$3 extends AbstractAction {
   final JMenuItem mySearchAllItem;
   final QuickTableFilterField quickTableFilterField;

   QuickTableFilterField$3(QuickTableFilterField field, JMenuItem item) {
      this.quickTableFilterField = field;
      this.mySearchAllItem = item;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (!JideTable.flowFlag) {
         // Deselecting the item does nothing; with JideTable.flowFlag set, the check and the reset
         // are skipped and only applyFilter runs.
         if (!this.mySearchAllItem.isSelected()) {
            return;
         }
         this.quickTableFilterField.setSearchingColumnIndices(null);
      }

      this.quickTableFilterField.applyFilter();
   }
}
