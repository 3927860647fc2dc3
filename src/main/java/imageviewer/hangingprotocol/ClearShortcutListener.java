/*
 * Forwards clicks on the clear-shortcut button to the dialog it holds, whose handler empties both
 * the stored keystroke and the shortcut text field.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearShortcutListener implements ActionListener
{
    final WinLevelPresetDialog adaptee;

    ClearShortcutListener(WinLevelPresetDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        WinLevelPresetDialog.handleClearShortcut(adaptee, evt);
    }
}
