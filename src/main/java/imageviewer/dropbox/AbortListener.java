package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the abort button to the account panel.
 */
class AbortListener implements ActionListener
{
    final DropboxAccountPanel panel;


    AbortListener(DropboxAccountPanel panel)
    {
        this.panel = panel;
    }


    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Forwards to the panel, which disables the button and signals abort.
        panel.onAbortClicked(evt);
    }
}
