/*
 * Action listener that hands every event, unchanged, to the panel's onPrintAction handler and
 * keeps no other state.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateEventAction2 implements ActionListener { final PrintSettingsPanel2 panel;
   DelegateEventAction2(PrintSettingsPanel2 panel) { this.panel = panel; }
   @Override
   public void actionPerformed(ActionEvent e) {
        panel.onPrintAction(e);
   }
}
