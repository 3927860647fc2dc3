package imageviewer.dialogs;

/**
 * Enables the actions of the dialog.
 */
class ShowFrameTask implements Runnable {
    
    final CreateEditSRDialog dialog;

    ShowFrameTask(CreateEditSRDialog parent) {
        dialog = parent;
    }

    @Override
    public void run() {
        // Turns the dialog's actions back on, the counterpart of HideFrameTask.
        dialog.setActionsEnabled(true);
    }
}
