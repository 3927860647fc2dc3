/*
 * Filterable table model whose column visibility is decided first by the owning field's
 * shouldColumnBeIncluded.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

class QuickTableFilterField$10 extends FilterableTableModel {
   final QuickTableFilterField quickTableFilterField;

   QuickTableFilterField$10(QuickTableFilterField field, TableModel model) {
      super(model);
      this.quickTableFilterField = field;
   }

   @Override
   public boolean isColumnVisible(int column) {
      boolean included = this.quickTableFilterField.shouldColumnBeIncluded(column);
      // With JideTable.flowFlag set, only the field's verdict counts; otherwise the superclass
      // must also report the column visible.
      if (JideTable.flowFlag) {
         return included;
      }
      return included && super.isColumnVisible(column);
   }
}
