/*
 * Copies the action command of the radio menu item that fired into the dialog's leftMouseAction
 * field, then has the dialog refresh its left-mouse tool.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

class PrimaryRadioListener implements ActionListener {
    final HangingProtocolRuleDialog dialog;

    //
    // Constructors
    //

    PrimaryRadioListener(HangingProtocolRuleDialog dialog) {
        this.dialog = dialog;
    }

    //
    // ActionListener interface
    //

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a JRadioButtonMenuItem, or this cast throws ClassCastException.
        dialog.leftMouseAction = ((JRadioButtonMenuItem) e.getSource()).getActionCommand();

        // Runs after the field is set, so the refresh happens once leftMouseAction holds the new
        // command.
        dialog.refreshLeftMouseTool();
    }
}
