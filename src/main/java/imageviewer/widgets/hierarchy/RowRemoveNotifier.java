/*
 * Captures a table model and a row index so that the deletion notice for that single row can run
 * later as a Runnable.
 */
package imageviewer.widgets.hierarchy;

class RowRemoveNotifier implements Runnable {
   RowRemoveNotifier(final PatientStudyTableModel model, final int row) {
      this.model = model;
      this.row = row;
   }

   @Override
   public void run() {
      // One removed row: the first and last index are both row.
      model.fireTableRowsDeleted(row, row);
   }

   private final PatientStudyTableModel model;
   private final int row;
}
