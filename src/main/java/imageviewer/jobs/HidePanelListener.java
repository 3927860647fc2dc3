package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HidePanelListener implements ActionListener {
   final  PatientsStudiesPanel host;

   HidePanelListener(PatientsStudiesPanel panel) {
      this.host = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Loads the selected worklist studies without calling closeIfAutoClose on the host.
      this.host.worklistHandler.loadSelected(false, true);
   }
}
