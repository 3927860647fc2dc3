package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the event unchanged to the owning panel's setBValueRulesEnabled method.
 */
class ActionListenerEight implements ActionListener {
    final DisplaySettingsPanel owner;

    ActionListenerEight(DisplaySettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.setBValueRulesEnabled(event);
    }
}
