/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * setTempPosRulesEnabled method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerSeven implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerSeven(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.setTempPosRulesEnabled(event);
    }
}
