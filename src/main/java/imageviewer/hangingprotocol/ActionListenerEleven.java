/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * showTempPosRulesPopup method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerEleven implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerEleven(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.showTempPosRulesPopup(event);
    }
}
