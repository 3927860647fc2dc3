/*
 * Passes each action event, unchanged, to the delegate's setRule3ModelTextEnabled method. The
 * delegate is set once, at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Rule3ModelTextListener implements ActionListener {
    final BehaviorsSettingsPanel delegate;

    Rule3ModelTextListener(BehaviorsSettingsPanel delegate) {
        this.delegate = delegate;
    }

    public void actionPerformed(ActionEvent e) {
        delegate.setRule3ModelTextEnabled(e);
    }
}
