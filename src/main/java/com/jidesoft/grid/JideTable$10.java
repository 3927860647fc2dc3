/*
 * Repaints only the part of the table that a selection change touches. Once the change has
 * finished adjusting, it reads the changed row and column range from the event. It then repaints
 * the box around the four corner cells of that range, or the whole table when any corner index is
 * -1.
 */
package com.jidesoft.grid;

import java.awt.Rectangle;

class JideTable$10 implements TableSelectionListener {
   final JideTable jideTable;

   JideTable$10(JideTable table) {
      this.jideTable = table;
   }

   public void valueChanged(TableSelectionEvent event) {
      boolean bypass = JideTable.bypass;
      // An event that is still adjusting is skipped, so the repaint waits for the final event of
      // the change.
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
            this.jideTable.repaint();
            return;
         }
      }

      Rectangle firstRowFirstColumn = this.jideTable.getCellRect(firstRow, firstColumn, true);
      Rectangle firstRowLastColumn = this.jideTable.getCellRect(firstRow, lastColumn, true);
      Rectangle lastRowFirstColumn = this.jideTable.getCellRect(lastRow, firstColumn, true);
      Rectangle lastRowLastColumn = this.jideTable.getCellRect(lastRow, lastColumn, true);
      // The union of the four corners covers every cell between them. For example, rows 2..5 by
      // columns 1..3 give one box from cell (2,1) to cell (5,3), and intercell spacing is included
      // because the third argument is true.
      Rectangle dirtyRegion = firstRowFirstColumn.union(firstRowLastColumn).union(lastRowFirstColumn).union(lastRowLastColumn);
      this.jideTable.repaint(dirtyRegion);
   }
}
