/*
 * Action for a check menu item: it copies the item's selected state into the tree table model's
 * setKeepAllChildren. Then, if a searching text is present, it marks the field's configuration
 * changed and reapplies the filter.
 */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

class QuickTableFilterField$8 extends AbstractAction {
   final FilterableTreeTableModel treeTableModel;
   final QuickTableFilterField quickTableFilterField;

   QuickTableFilterField$8(QuickTableFilterField field, FilterableTreeTableModel model) {
      this.quickTableFilterField = field;
      this.treeTableModel = model;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // The event source must be a JMenuItem, or the cast fails.
      JMenuItem menuItem = (JMenuItem)e.getSource();
      this.treeTableModel.setKeepAllChildren(menuItem.isSelected());
      // With a null or empty searching text, the filter is not rerun.
      if (!JideTable.flowFlag && this.quickTableFilterField._searchingText == null) {
         return;
      }

      if (this.quickTableFilterField._searchingText.length() == 0) {
         return;
      }

      this.quickTableFilterField.setConfigurationChanged(true);
      this.quickTableFilterField.applyFilter();
   }
}
