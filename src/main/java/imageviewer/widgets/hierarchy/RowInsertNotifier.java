/*
 * Queued by the model's fireRowInserted so the single-row insert event for a newly appended row
 * fires later.
 */
package imageviewer.widgets.hierarchy;

class RowInsertNotifier implements Runnable {
   RowInsertNotifier(final PatientStudyTableModel model, final int row) {
      this.model = model;
      this.row = row;

   }

   @Override
   public void run() {
      model.fireTableRowsInserted(row, row);
   }

   private final PatientStudyTableModel model;
   private final int row;
}
