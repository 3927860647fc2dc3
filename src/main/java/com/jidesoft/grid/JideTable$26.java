/*
 * Nested table header that takes its tooltips from the table. It falls back to its own tooltip
 * when the table returns null. After normal painting, the table paints its fill area over the
 * header.
 */
package com.jidesoft.grid;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

class JideTable$26 extends NestedTableHeader {
   final JideTable jideTable;

   JideTable$26(JideTable table, TableColumnModel model) {
      super(model);
      this.jideTable = table;
   }

   public String getToolTipText(MouseEvent event) {
      String toolTip = this.jideTable.getTableHeaderToolTipText(event);
      boolean bypass = JideTable.bypass;
      if (toolTip == null && !bypass) {
         toolTip = super.getToolTipText(event);
      }

      return toolTip;
   }

   public void paintComponent(Graphics graphics) {
      // The superclass paints first, so paintFillHeader draws on top of the painted column
      // headers.
      super.paintComponent(graphics);
      this.jideTable.paintFillHeader(graphics);
   }
}
