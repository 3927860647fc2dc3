/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * showImageTypeRulesPopup method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerNine implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerNine(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.showImageTypeRulesPopup(event);
    }
}
