/*
 * Runnable that ShareDialog.setPublishEnabled queues on the event thread; it enables or disables
 * the publish page, then recomputes the Previous and Next buttons.
 */
package imageviewer.dropbox;

class EnablePublishPageTask implements Runnable {
    final boolean enabled;
    final ShareDialog shareDialog;

    EnablePublishPageTask(ShareDialog dialog, boolean enabled) {
        shareDialog = dialog;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        shareDialog.publishPage.setPageEnabled(enabled);
        shareDialog.updateNavigationButtons();
    }
}
