/*
 * Keeps a resized row visible. When a row height changes and the table is set to scroll on such
 * changes, the event's last row is scrolled into view.
 */
package com.jidesoft.grid;

class JideTable$7 implements RowHeightChangeListener {
   final JideTable jideTable;

   JideTable$7(JideTable table) {
      this.jideTable = table;
   }

   public void rowHeightChanged(RowHeightChangeEvent event) {
      int row = this.jideTable.isScrollRowWhenRowHeightChanges() ? 1 : 0;
      if (!JideTable.bypass) {
         if (row == 0) {
            return;
         }

         row = event.getLastRow();
      }

      this.jideTable.scrollRowToVisible(row);
   }
}
