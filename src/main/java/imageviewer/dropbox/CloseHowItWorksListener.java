package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the close button to the panel.
 */
class CloseHowItWorksListener implements ActionListener
{
    final HowItWorksPanel panel;


    CloseHowItWorksListener(HowItWorksPanel panel)
    {
        this.panel = panel;
    }


    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Forwards to the panel, which collapses itself; the event object is not used there.
        panel.onCloseClicked(evt);
    }
}
