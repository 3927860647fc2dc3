/*
 * Runnable that calls disableOnDelete on the given CreateEditSRDialog2 when run, and does nothing
 * else.
 */
package imageviewer.dialogs;

class PlaybackResetTask implements Runnable {
    final CreateEditSRDialog2 controller;

    PlaybackResetTask(final CreateEditSRDialog2 controller) {
        this.controller = controller;
    }

    public void run() {
        controller.disableOnDelete();
    }
}
