/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * setRule4ModelTextEnabled method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerFour implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerFour(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.setRule4ModelTextEnabled(event);
    }
}
