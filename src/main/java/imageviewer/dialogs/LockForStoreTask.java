package imageviewer.dialogs;

class LockForStoreTask implements Runnable {

    final CreateEditSRDialog dialog;

    LockForStoreTask(CreateEditSRDialog parent) {
        dialog = parent;
    }

    @Override
    public void run() {
        // Locks for a store; StoreSRTemplateTask releases it with enableOnStore.
        dialog.disableOnStore();
    }
}
