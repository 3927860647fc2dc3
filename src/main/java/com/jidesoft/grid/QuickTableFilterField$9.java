package com.jidesoft.grid;

import javax.swing.table.TableModel;

class QuickTableFilterField$9 extends FilterableTreeTableModel {
   final QuickTableFilterField this$0;

   QuickTableFilterField$9(QuickTableFilterField field, TableModel model) {
      super(model);
      this.this$0 = field;
   }

   @Override
   public boolean isColumnVisible(int column) {
      boolean included = this.this$0.shouldColumnBeIncluded(column);
      if (JideTable.lb) {
         return included;
      }
      return included && super.isColumnVisible(column);
   }
}
