/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * setTETRRulesEnabled method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerSix implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerSix(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.setTETRRulesEnabled(event);
    }
}
