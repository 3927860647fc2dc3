/*
 * Runnable that ShareDialog.setFinishEnabled queues on the event thread; it enables or disables
 * the finish page, then recomputes the Previous and Next buttons.
 */
package imageviewer.dropbox;

class EnableFinishPageTask implements Runnable {
    final boolean enabled;
    final ShareDialog shareDialog;

    EnableFinishPageTask(ShareDialog dialog, boolean enabled) {
        shareDialog = dialog;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        shareDialog.finishPage.setPageEnabled(enabled);
        shareDialog.updateNavigationButtons();
    }
}
