/*
 * Runnable that, when run, enables the given CreateEditSRDialog2's actions through
 * setActionsEnabled(true), and does nothing else.
 */
package imageviewer.dialogs;

class PlaybackStartTask implements Runnable {
    final CreateEditSRDialog2 controller;

    PlaybackStartTask(final CreateEditSRDialog2 controller) {
        this.controller = controller;
    }

    public void run() {
        controller.setActionsEnabled(true);
    }
}
