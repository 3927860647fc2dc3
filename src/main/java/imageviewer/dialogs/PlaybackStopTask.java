/*
 * Runnable that, when run, disables the given CreateEditSRDialog2's actions through
 * setActionsEnabled(false), and does nothing else.
 */
package imageviewer.dialogs;

class PlaybackStopTask implements Runnable {
    final CreateEditSRDialog2 controller;

    PlaybackStopTask(final CreateEditSRDialog2 controller) {
        this.controller = controller;
    }

    public void run() {
        controller.setActionsEnabled(false);
    }
}
