/*
 * Runnable that ShareDialog.setUnlockEnabled queues on the event thread; it enables or disables
 * the unlock page, then recomputes the Previous and Next buttons.
 */
package imageviewer.dropbox;

class EnableUnlockPageTask implements Runnable {
    final boolean enabled;
    final ShareDialog shareDialog;

    EnableUnlockPageTask(ShareDialog dialog, boolean enabled) {
        shareDialog = dialog;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        shareDialog.unlockPage.setPageEnabled(enabled);
        shareDialog.updateNavigationButtons();
    }
}
