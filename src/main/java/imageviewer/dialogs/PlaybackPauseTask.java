/*
 * Runnable that calls disableOnStart on the given CreateEditSRDialog2 when run, and does nothing
 * else.
 */
package imageviewer.dialogs;

class PlaybackPauseTask implements Runnable {
    final CreateEditSRDialog2 controller;

    PlaybackPauseTask(final CreateEditSRDialog2 controller) {
        this.controller = controller;
    }

    public void run() {
        controller.disableOnStart();
    }
}
