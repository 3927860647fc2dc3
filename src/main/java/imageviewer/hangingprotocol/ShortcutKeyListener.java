/*
 * Routes the three key events of the shortcut text field to the dialog. A press records a new
 * keystroke and shows it as text. Releases and typed keys are consumed, so the field never inserts
 * the character the user typed.
 */
package imageviewer.hangingprotocol;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ShortcutKeyListener extends KeyAdapter
{
    final WinLevelPresetDialog adaptee;

    ShortcutKeyListener(WinLevelPresetDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public void keyPressed(KeyEvent evt)
    {
        WinLevelPresetDialog.handleKeyPressed(adaptee, evt);
    }

    @Override
    public void keyReleased(KeyEvent evt)
    {
        WinLevelPresetDialog.handleKeyReleased(adaptee, evt);
    }

    @Override
    public void keyTyped(KeyEvent evt)
    {
        WinLevelPresetDialog.handleKeyTyped(adaptee, evt);
    }
}
