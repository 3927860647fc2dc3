/*
 * Runnable that calls disableOnQuery on the given CreateEditSRDialog2 when run, and does nothing
 * else.
 */
package imageviewer.dialogs;

class PlaybackSeekTask implements Runnable {
    final CreateEditSRDialog2 controller;

    PlaybackSeekTask(final CreateEditSRDialog2 controller) {
        this.controller = controller;
    }

    public void run() {
        controller.disableOnQuery();
    }
}
