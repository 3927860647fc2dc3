/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * showTETRRulesPopup method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerTen implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerTen(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.showTETRRulesPopup(event);
    }
}
