/*
 * Action bound to one column's menu item; each time it fires, it passes that item and its column
 * index to the field's toggleSearchingColumn.
 */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

class QuickTableFilterField$4 extends AbstractAction {
   final JMenuItem columnMenuItem;
   /**
    * Column index fixed at construction and handed on unchanged each time the action fires.
    */
   final int index;
   final QuickTableFilterField quickTableFilterField;

   QuickTableFilterField$4(QuickTableFilterField field, JMenuItem item, int index) {
      this.quickTableFilterField = field;
      this.columnMenuItem = item;
      this.index = index;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      this.quickTableFilterField.toggleSearchingColumn(this.columnMenuItem, this.index);
   }
}
