/*
 * Shows an information dialog saying the burn succeeded. It is parented to the owner panel of the
 * given burner thread, and its message and title come from the shared resources. In silent mode,
 * BurnerThread.notifySuccess runs it on the Swing event thread through invokeAndWait.
 */
package imageviewer.burn;

import imageviewer.utility.GUIUtil;
import javax.swing.JOptionPane;
import elrono.resources.ServiceLocator;

/**
 * Class used for silent-mode burning
 */
class BurnSucceededNotifier implements Runnable
{
    final BurnerThread burnerThread;

    BurnSucceededNotifier(BurnerThread burnerThread)
    {
        this.burnerThread = burnerThread;
    }

    @Override
    public void run()
    {
        GUIUtil.showMessageDialog(
            this.burnerThread.owner,
            ServiceLocator.getResources().getString("msg.dlg.burnSucceeded.msg"),
            ServiceLocator.getResources().getString("msg.dlg.generic.title"),
            JOptionPane.INFORMATION_MESSAGE);

    }
}
