package imageviewer.dropbox;

import elrono.resources.ServiceLocator;

/**
 * Shows the count as complete. Only a finish with status "Global" ends the upload.
 */
class UpdateStatusTask implements Runnable {
  
  final String status;
  final UploadProgressListener listener;

  UpdateStatusTask(UploadProgressListener listener, String status) {
    this.listener = listener;
    this.status = status;
  }
  
  @Override
  public void run() {
    listener.panel.statusLabel.setText(listener.statusText + " (" + listener.percentDone + " / " + listener.percentDone + ")");

    if (status.equalsIgnoreCase("Global")) {

      // A success with zero files counts as a failure. On success the results are copied into the
      // share options before the done state moves the wizard on. On failure an error is shown and
      // the page returns to ready.
      if (listener.panel.uploader.isSuccessful() && listener.panel.uploader.getFileCount() > 0) {
        listener.panel.getController().getShareOptions().setShareUrl(listener.panel.uploader.getShareUrl());
        listener.panel.getController().getShareOptions().setFolderPath(listener.panel.uploader.getFolderPath());
        listener.panel.getController().getShareOptions().setTotalSize(listener.panel.uploader.getTotalSize());
        listener.panel.getController().getShareOptions().setFileCount(listener.panel.uploader.getFileCount());
        listener.panel.getController().getShareOptions().setOperationId(listener.panel.uploader.getOperationId());
        listener.panel.showDoneState();
      }
      else {
        listener.panel.showError(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesUploadError"), null);
        listener.panel.showReadyState();
      }
    }
  }
}
