/*
 * Switches the account panel to its connecting view: the wizard's account and encryption controls
 * and its Cancel action are turned off, then every child is replaced by connectingPanel in the
 * center and the panel is laid out and repainted.
 */
package imageviewer.dropbox;

import java.awt.BorderLayout;

class ShowConnectingPanelTask implements Runnable
{
    final DropboxAccountPanel panel;


    ShowConnectingPanelTask(DropboxAccountPanel panel)
    {
        this.panel = panel;
    }


    @Override
    public void run()
    {
        panel.getController().setAccountEnabled(false);

        panel.getController().setEncryptionEnabled(false);

        // Disable the [Cancel] action while connecting
        panel.getController().getCancelAction().setEnabled(false);

        panel.removeAll();
        panel.add(panel.connectingPanel, BorderLayout.CENTER);
        panel.revalidate();
        panel.repaint();
    }
}
