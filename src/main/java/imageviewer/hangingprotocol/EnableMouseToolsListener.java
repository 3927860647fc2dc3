/*
 * Forwards each action event it receives, unchanged, to onEnableMouseToolsChanged on the
 * HangingProtocolRuleDialog it was constructed with, so the dialog handles it.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableMouseToolsListener implements ActionListener {
    final HangingProtocolRuleDialog dialog;

    //
    // Constructors
    //

    EnableMouseToolsListener(HangingProtocolRuleDialog dialog) {
        this.dialog = dialog;
    }

    //
    // ActionListener interface
    //

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onEnableMouseToolsChanged(e);
    }
}
