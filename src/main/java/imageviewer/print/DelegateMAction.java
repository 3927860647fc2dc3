/*
 * Action listener that forwards every event, unchanged, to the panel's showFooterPopup method and
 * keeps no other state.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegateMAction implements ActionListener { final PrintSettingsPanel2 panel;
    DelegateMAction(PrintSettingsPanel2 panel) { this.panel = panel; }
    @Override
    public void actionPerformed(ActionEvent event)  { panel.showFooterPopup(event); }
}
