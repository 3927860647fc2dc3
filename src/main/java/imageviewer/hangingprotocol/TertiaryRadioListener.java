/*
 * Copies the action command of the radio menu item that fired into the dialog's rightMouseAction
 * field, then has the dialog refresh its right-mouse tool.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

class TertiaryRadioListener implements ActionListener {
    final HangingProtocolRuleDialog dialog;

    //
    // Constructors
    //

    TertiaryRadioListener(HangingProtocolRuleDialog dialog) {
        this.dialog = dialog;
    }

    //
    // ActionListener interface
    //

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a JRadioButtonMenuItem, or this cast throws ClassCastException.
        dialog.rightMouseAction = ((JRadioButtonMenuItem) e.getSource()).getActionCommand();

        // Runs after the field is set, so the refresh happens once rightMouseAction holds the new
        // command.
        dialog.refreshRightMouseTool();
    }
}
