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
      this.host.worklistHandler.setPanelVisible(true, true);
      // Called after the panel is shown; the hide listener makes no such call.
      this.host.closeIfAutoClose();
   }
}
