package imageviewer.dialogs;

/**
 * Disables the actions of the dialog.
 */
class HideFrameTask implements Runnable {
    
    final CreateEditSRDialog dialog;

    HideFrameTask(CreateEditSRDialog parent) {
        dialog = parent;
    }

    @Override
    public void run() {
        // Turns the dialog's actions off; ShowFrameTask turns them back on.
        dialog.setActionsEnabled(false);
    }
}
