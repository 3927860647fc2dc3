/*
 * Action listener that passes every event, unchanged, to the panel's onRowsOrColumnsAdjusted
 * handler, holding nothing but the panel reference.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateEventAction implements ActionListener { final PrintSettingsPanel2 panel;
   DelegateEventAction(PrintSettingsPanel2 panel) { this.panel = panel; }
   @Override
   public void actionPerformed(ActionEvent e) {
        panel.onRowsOrColumnsAdjusted(e);
   }
}
