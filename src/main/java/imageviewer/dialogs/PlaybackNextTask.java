/*
 * Runnable that calls disableOnStore on the given CreateEditSRDialog2 when run, and does nothing
 * else.
 */
package imageviewer.dialogs;

class PlaybackNextTask implements Runnable {
    final CreateEditSRDialog2 controller;

    PlaybackNextTask(final CreateEditSRDialog2 controller) {
        this.controller = controller;
    }

    public void run() {
        controller.disableOnStore();
    }
}
