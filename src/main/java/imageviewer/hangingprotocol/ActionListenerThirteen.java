/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * showBValueRulesPopup method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerThirteen implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerThirteen(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.showBValueRulesPopup(event);
    }
}
