/*
 * Moves the table's column model listener when the watched property changes to a new column model.
 * The listener is removed from an old value that is a TableColumnModel. It is added to the new
 * value only when that value is a TableColumnModel and the table has row auto-resizing enabled.
 */
package com.jidesoft.grid;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumnModel;

class JideTable$9 implements PropertyChangeListener {
   final JideTable jideTable;

   JideTable$9(JideTable table) {
      this.jideTable = table;
   }

   public void propertyChange(PropertyChangeEvent event) {
      boolean bypass = JideTable.bypass;
      boolean attach = event.getOldValue() instanceof TableColumnModel;
      if (!bypass) {
         if (attach) {
            ((TableColumnModel)event.getOldValue()).removeColumnModelListener(this.jideTable.columnModelListener);
         }

         // A null or non-model new value ends here, after detaching, so the listener is left on no
         // model.
         attach = event.getNewValue() instanceof TableColumnModel;
         if (!attach) {
            return;
         }

         attach = this.jideTable.isRowAutoResizes();
      }

      if (!attach) {
         return;
      }

      TableColumnModel model = (TableColumnModel)event.getNewValue();
      model.addColumnModelListener(this.jideTable.columnModelListener);
   }
}
