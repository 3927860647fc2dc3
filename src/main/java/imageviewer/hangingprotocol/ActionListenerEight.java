/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * setBValueRulesEnabled method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerEight implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerEight(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.setBValueRulesEnabled(event);
    }
}
