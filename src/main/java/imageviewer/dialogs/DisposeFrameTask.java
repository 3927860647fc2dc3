/*
 * Runnable that closes and releases the CreateEditSRDialog it was built with when run.
 */
package imageviewer.dialogs;

/**
 * Disposes of the dialog.
 */
class DisposeFrameTask implements Runnable {

    final CreateEditSRDialog dialog;

    DisposeFrameTask(CreateEditSRDialog parent) {
        dialog = parent;
    }

    @Override
    public void run() {
        dialog.dispose();
    }
}
