/*
 * Runs on the event thread after ViewerRefreshTask. For a partial refresh it saves the owning
 * SettingsDialog's bounds and resets its size; for a full refresh it restores them. It does
 * nothing without an owner window.
 */
package imageviewer.hangingprotocol;

class OwnerRefreshTask implements Runnable {

    final ViewerUpdateThread thread;

    OwnerRefreshTask(ViewerUpdateThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (thread.owner.owner.getOwner() != null) {
            if (!thread.fullRefresh) {
                ((SettingsDialog)thread.owner.owner.getOwner()).saveBounds();
                ((SettingsDialog)thread.owner.owner.getOwner()).resetSize();
            }
            else
                ((SettingsDialog)thread.owner.owner.getOwner()).restoreBounds();
        }
    }
}
