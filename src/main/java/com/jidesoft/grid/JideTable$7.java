package com.jidesoft.grid;

class JideTable$7 implements RowHeightChangeListener {
   final JideTable this$0;

   JideTable$7(JideTable table) {
      this.this$0 = table;
   }

   /**
    * Only when the table is set to scroll on row-height changes is the last changed row brought
    * into view.
    */
   public void rowHeightChanged(RowHeightChangeEvent event) {
      int row = this.this$0.isScrollRowWhenRowHeightChanges() ? 1 : 0;
      if (!JideTable.bypass) {
         if (row == 0) {
            return;
         }

         row = event.getLastRow();
      }

      this.this$0.scrollRowToVisible(row);
   }
}
