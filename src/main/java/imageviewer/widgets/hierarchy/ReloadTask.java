/*
 * Runnable that asks the given PatientStudyTable to refresh its overlay when run.
 */
package imageviewer.widgets.hierarchy;

class ReloadTask implements Runnable {
   ReloadTask(final PatientStudyTable table) {
      this.table = table;
   }

   @Override
   public void run() {

      table.refreshOverlay();

   }

   private final PatientStudyTable table;
}
