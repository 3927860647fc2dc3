/*
 * Action listener that forwards every event, unchanged, to the panel's onHeaderTextToggled handler
 * and keeps no other state.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateFAction implements ActionListener { final PrintSettingsPanel2 panel;
    DelegateFAction(PrintSettingsPanel2 panel) { this.panel = panel; }
    @Override
    public void actionPerformed(ActionEvent event) { panel.onHeaderTextToggled(event); }
}
