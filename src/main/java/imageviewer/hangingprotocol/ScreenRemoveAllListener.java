/*
 * Routes action events to removeAllScreenBindings on the key bindings panel, which clears the
 * working screen model rather than the stored settings.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScreenRemoveAllListener implements ActionListener {
    final KeyBindingsPanel panel;

    ScreenRemoveAllListener(KeyBindingsPanel panel_) {
        this.panel = panel_;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.removeAllScreenBindings(evt);
    }
}
