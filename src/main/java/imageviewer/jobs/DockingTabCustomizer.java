/*
 * Gives each tabbed pane the docking manager hands it a SelectedTabColorProvider built on that
 * pane, keeps the tab strip visible with one tab, and places tabs on top (1 is
 * SwingConstants.TOP).
 */
package imageviewer.jobs;

import com.jidesoft.swing.JideTabbedPane;

import imageviewer.widgets.SelectedTabColorProvider;

class DockingTabCustomizer implements com.jidesoft.docking.DockingManager.TabbedPaneCustomizer {
   final  PatientsStudiesPanel host;

   DockingTabCustomizer(PatientsStudiesPanel panel) {
      this.host = panel;
   }

   @Override
   public void customize(JideTabbedPane pane) {
      pane.setTabColorProvider(new SelectedTabColorProvider(pane));
      pane.setHideOneTab(false);
      pane.setTabPlacement(1);
   }
}
