/*
 * Forwards Cancel button clicks to the dialog it was built with, whose handler marks the result as
 * cancelled and closes it.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener2 implements ActionListener
{
    final WinLevelPresetDialog adaptee;

    CancelListener2(WinLevelPresetDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        WinLevelPresetDialog.handleCancel(adaptee, evt);
    }
}
