/*
 * Queues two event-thread tasks: the rule dialog's resize first, then its owner window's;
 * invokeLater keeps that order. fullRefresh chooses between shrinking and restoring in both tasks.
 */
package imageviewer.hangingprotocol;

import javax.swing.SwingUtilities;

class ViewerUpdateThread extends Thread {

    final HangingViewDialog owner;
    final boolean fullRefresh;

    ViewerUpdateThread(HangingViewDialog argOwner, boolean argFullRefresh) {
        owner = argOwner;
        fullRefresh = argFullRefresh;
    }

    @Override
    public void run() {
        SwingUtilities.invokeLater(new ViewerRefreshTask(this));
        SwingUtilities.invokeLater(new OwnerRefreshTask(this));
    }
}
