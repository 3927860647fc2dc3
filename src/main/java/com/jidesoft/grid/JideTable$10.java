package com.jidesoft.grid;

import java.awt.Rectangle;

/**
 * Repaints only the cells covered by a selection change rather than the whole table.
 */
class JideTable$10 implements TableSelectionListener {
   final JideTable this$0;

   JideTable$10(JideTable table) {
      this.this$0 = table;
   }

   public void valueChanged(TableSelectionEvent event) {
      boolean bypass = JideTable.bypass;
      // Events still adjusting are ignored, so a drag repaints once when it ends instead of on
      // every step.
      int firstRow = event.getValueIsAdjusting() ? 1 : 0;
      if (!bypass) {
         if (firstRow != 0) {
            return;
         }

         firstRow = event.getFirstRowIndex();
      }

      int lastRow = event.getLastRowIndex();
      int firstColumn = event.getFirstColumnIndex();
      int lastColumn = event.getLastColumnIndex();
      if (!bypass) {
         // an undefined corner means the whole table has to be repainted
         if (firstRow == -1 || lastRow == -1 || firstColumn == -1 || lastColumn == -1) {
            this.this$0.repaint();
            return;
         }
      }

      Rectangle firstRowFirstColumn = this.this$0.getCellRect(firstRow, firstColumn, true);
      Rectangle firstRowLastColumn = this.this$0.getCellRect(firstRow, lastColumn, true);
      Rectangle lastRowFirstColumn = this.this$0.getCellRect(lastRow, firstColumn, true);
      Rectangle lastRowLastColumn = this.this$0.getCellRect(lastRow, lastColumn, true);
      // The four corner cells span the whole changed block. For example, rows 2 to 5 and columns 1
      // to 3 give one rectangle from cell (2,1) to cell (5,3).
      Rectangle dirtyRegion = firstRowFirstColumn.union(firstRowLastColumn).union(lastRowFirstColumn).union(lastRowLastColumn);
      this.this$0.repaint(dirtyRegion);
   }
}
