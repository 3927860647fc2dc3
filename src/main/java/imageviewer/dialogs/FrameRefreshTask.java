package imageviewer.dialogs;

class FrameRefreshTask implements Runnable {

    final CreateEditSRDialog dialog;

    FrameRefreshTask(CreateEditSRDialog parent) {
        dialog = parent;
    }

    @Override
    public void run() {
        // Locks for a query; QuerySRTemplatesTask releases it with enableOnQuery.
        dialog.disableOnQuery();
    }
}
