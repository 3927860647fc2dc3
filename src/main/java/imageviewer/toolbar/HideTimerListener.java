/*
 * Swing timer callback that hides the given cine hover panel when its hide timer fires.
 */
package imageviewer.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HideTimerListener implements ActionListener
{
    final CineHoverPanel panel;

    HideTimerListener(CineHoverPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        panel.hidePanel();
    }
}
