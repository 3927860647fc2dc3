/*
 * Shows an error dialog over the owner panel with the generic error title. A non-empty detail goes
 * in brackets after a blank line, so message "Upload failed" with detail "timeout" shows "Upload
 * failed", an empty line, then "[timeout]"; a null or empty detail shows the message alone.
 */
package imageviewer.dropbox;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class ShowErrorTask implements Runnable
{
    final String detail;
    final String message;
    final DropboxPagePanel owner;


    ShowErrorTask(DropboxPagePanel owner, String detail, String message)
    {
        this.owner = owner;
        this.detail = detail;
        this.message = message;
    }


    @Override
    public void run()
    {
        if (detail != null && !detail.isEmpty())
        {
            GUIUtil.showMessageDialog(owner, message + "\n\n" + "[" + detail + "]",
                ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            GUIUtil.showMessageDialog(owner, message, ServiceLocator.getResources().getString("err.dlg.generic.title"),
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
