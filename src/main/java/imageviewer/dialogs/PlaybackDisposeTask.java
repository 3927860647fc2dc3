/*
 * Runnable that disposes the given CreateEditSRDialog2 when run; it holds no other state.
 */
package imageviewer.dialogs;

class PlaybackDisposeTask implements Runnable {
    final CreateEditSRDialog2 controller;

    PlaybackDisposeTask(final CreateEditSRDialog2 controller) {
        this.controller = controller;
    }

    public void run() {
        controller.dispose();
    }
}
