/*
 * Queued by the model's fireRowsUpdated to deliver a prepared one-row UPDATE event later.
 */
package imageviewer.widgets.hierarchy;

import javax.swing.event.TableModelEvent;

class TableChangeNotifier implements Runnable {
   TableChangeNotifier(final PatientStudyTableModel model, final TableModelEvent tme) {
      this.model = model;
      this.event = tme;
   }

   @Override
   public void run() {

      // Passes the stored event unchanged to the model's listeners.
      model.fireTableChanged(event);

   }

   private final TableModelEvent event;
   private final PatientStudyTableModel model;
}
