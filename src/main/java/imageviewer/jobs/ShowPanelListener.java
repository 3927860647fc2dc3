package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowPanelListener implements ActionListener {
   final  PatientsStudiesPanel host;

   ShowPanelListener(PatientsStudiesPanel panel) {
      this.host = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.host.worklistHandler.loadSelected(true, true);
      // Called after the load starts; HidePanelListener makes no such call.
      this.host.closeIfAutoClose();
   }
}
