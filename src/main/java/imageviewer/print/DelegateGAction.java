/*
 * Action listener that forwards every event, unchanged, to the panel's onHeaderImageToggled
 * handler and keeps no other state.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateGAction implements ActionListener { final PrintSettingsPanel2 panel;
    DelegateGAction(PrintSettingsPanel2 panel) { this.panel = panel; }
    @Override
    public void actionPerformed(ActionEvent event)  { panel.onHeaderImageToggled(event); }
}
