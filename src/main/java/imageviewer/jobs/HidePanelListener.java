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
      // Hides the worklist panel without calling closeIfAutoClose on the host.
      this.host.worklistHandler.setPanelVisible(false, true);
   }
}
