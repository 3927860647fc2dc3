/*
 * Forwards each action event it receives, unchanged, to onOkClicked on the
 * HangingProtocolRuleDialog it was constructed with, so the dialog handles it.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogInvokeListener implements ActionListener {
    final HangingProtocolRuleDialog dialog;

    //
    // Constructors
    //

    DialogInvokeListener(HangingProtocolRuleDialog dialog) {
        this.dialog = dialog;
    }

    //
    // ActionListener interface
    //

    @Override
    public void actionPerformed(ActionEvent ev) {
        dialog.onOkClicked(ev);
    }
}
