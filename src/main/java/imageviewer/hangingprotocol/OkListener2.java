/*
 * Forwards OK clicks to the dialog's static handler, which validates the entries, writes them into
 * the preset and closes the dialog only on success.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener2 implements ActionListener
{
    final WinLevelPresetDialog adaptee;

    OkListener2(WinLevelPresetDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        WinLevelPresetDialog.handleOk(adaptee, evt);
    }
}
