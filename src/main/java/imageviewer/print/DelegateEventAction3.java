/*
 * Action listener that passes every event, unchanged, to the panel's onPageSetupAction handler,
 * holding nothing but the panel reference.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateEventAction3 implements ActionListener { final PrintSettingsPanel2 panel;
   DelegateEventAction3(PrintSettingsPanel2 panel) { this.panel = panel; }
   @Override
   public void actionPerformed(ActionEvent e) {
        panel.onPageSetupAction(e);
   }
}
