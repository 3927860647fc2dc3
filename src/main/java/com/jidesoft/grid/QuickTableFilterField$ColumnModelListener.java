/*
 * Column model listener that reapplies the field's filter whenever a column is added or removed,
 * and ignores moves, margin changes and selection changes. During the reapply, a display model
 * that is a FilterableTableModel is made to filter all data; its previous setting is restored
 * afterwards.
 */
package com.jidesoft.grid;

import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class QuickTableFilterField$ColumnModelListener implements Serializable, TableColumnModelListener {
   final QuickTableFilterField quickTableFilterField;

   QuickTableFilterField$ColumnModelListener(QuickTableFilterField field) {
      this.quickTableFilterField = field;
   }

   @Override
   public void columnAdded(TableColumnModelEvent e) {
      this.refreshFilter();
   }

   @Override
   public void columnRemoved(TableColumnModelEvent e) {
      this.refreshFilter();
   }

   @Override
   public void columnMoved(TableColumnModelEvent e) {
   }

   @Override
   public void columnMarginChanged(ChangeEvent e) {
   }

   @Override
   public void columnSelectionChanged(ListSelectionEvent e) {
   }

   private void refreshFilter() {
      // Holds the model's prior setting so it can be restored; stays false when the model is not a
      // FilterableTableModel.
      boolean oldNeedFilterAllData = false;
      IFilterableTableModel displayTableModel = this.quickTableFilterField.getDisplayTableModel();
      // With JideTable.flowFlag set, the setting is forced to false and no filter runs.
      if (JideTable.flowFlag) {
         if (displayTableModel instanceof FilterableTableModel) {
            ((FilterableTableModel)displayTableModel).setNeedFilterAllData(oldNeedFilterAllData);
         }
         return;
      }

      if (displayTableModel instanceof FilterableTableModel) {
         oldNeedFilterAllData = ((FilterableTableModel)displayTableModel).isNeedFilterAllData();
         ((FilterableTableModel)displayTableModel).setNeedFilterAllData(true);
      }

      // The finally block restores the old setting even if applyFilter throws, so the temporary
      // true never outlives this call.
      try {
         this.quickTableFilterField.applyFilter();
      } finally {
         if (displayTableModel instanceof FilterableTableModel) {
            ((FilterableTableModel)displayTableModel).setNeedFilterAllData(oldNeedFilterAllData);
         }
      }

   }
}
