package imageviewer.dialogs;

class LockForDeleteTask implements Runnable {

    final CreateEditSRDialog dialog;

    LockForDeleteTask(CreateEditSRDialog parent) {
        dialog = parent;
    }

    @Override
    public void run() {
        // Locks for a delete; DeleteSRTemplateTask releases it with enableOnDelete.
        dialog.disableOnDelete();
    }
}
