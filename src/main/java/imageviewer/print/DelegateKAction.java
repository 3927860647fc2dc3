/*
 * Action listener that forwards every event, unchanged, to the panel's showMainContentPopup method
 * and keeps no other state.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateKAction implements ActionListener { final PrintSettingsPanel2 panel;
    DelegateKAction(PrintSettingsPanel2 panel) { this.panel = panel; }
    @Override
    public void actionPerformed(ActionEvent event)  { panel.showMainContentPopup(event); }
}
