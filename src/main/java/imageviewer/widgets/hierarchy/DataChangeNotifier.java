/*
 * Queued by the model's fireDataChangedLater to rebuild rows on a later run.
 */
package imageviewer.widgets.hierarchy;

class DataChangeNotifier implements Runnable {
   DataChangeNotifier(final PatientStudyTableModel model) {
      super();

      this.model = model;

   }

   @Override
   public void run() {

      // Reloads filtered rows before notifying listeners.
      model.fireTableDataChanged();

   }

   private final PatientStudyTableModel model;
}
