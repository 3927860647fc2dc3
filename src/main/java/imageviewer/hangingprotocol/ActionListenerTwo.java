/*
 * Action listener that passes each event unchanged to the owning BehaviorsSettingsPanel's
 * setRule4DescrTextEnabled method, where the actual handling happens.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerTwo implements ActionListener {
    final BehaviorsSettingsPanel owner;

    ActionListenerTwo(BehaviorsSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.setRule4DescrTextEnabled(event);
    }
}
