package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the "know more" button to the panel.
 */
class KnowMoreListener implements ActionListener
{
    final HowItWorksPanel panel;


    KnowMoreListener(HowItWorksPanel panel)
    {
        this.panel = panel;
    }


    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Forwards to the panel, which opens the help page in the browser.
        panel.onKnowMoreClicked(evt);
    }
}
