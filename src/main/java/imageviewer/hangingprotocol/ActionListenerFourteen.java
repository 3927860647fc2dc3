/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * setRule1ModelTextEnabled method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerFourteen implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerFourteen(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.setRule1ModelTextEnabled(event);
    }
}
