package imageviewer.dialogs;

class FrameUpdateTask implements Runnable {

    final CreateEditSRDialog dialog;

    FrameUpdateTask(CreateEditSRDialog parent) {
        dialog = parent;
    }

    @Override
    public void run() {
        // Locks for a retrieve; RetrieveSRTemplateTask releases it with enableOnStart.
        dialog.disableOnStart();
    }
}
