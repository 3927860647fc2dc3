/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * setImageTypeRulesEnabled method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerFive implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerFive(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.setImageTypeRulesEnabled(event);
    }
}
