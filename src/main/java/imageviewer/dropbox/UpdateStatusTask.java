/*
 * Handles a finished export phase. The label shows the divided total over itself, and only the
 * final "Global" report decides the outcome.
 */
package imageviewer.dropbox;

import elrono.resources.ServiceLocator;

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

      // Success needs both a succeeded export and at least one exported file. In that case the
      // share key, study tree, byte count, file count and operation ID go into the share options
      // before the page moves to DONE. Otherwise an error is shown and the page returns to READY
      // for another try.
      if (listener.panel.uploader.isSucceeded() && listener.panel.uploader.getExportedCount() > 0) {
        listener.panel.getController().getShareOptions().setInitialTreeUrl(listener.panel.uploader.getShareKey());
        listener.panel.getController().getShareOptions().setStudyTree(listener.panel.uploader.getSecondaryAttachment());
        listener.panel.getController().getShareOptions().setTotalByteSize(listener.panel.uploader.getBytesWritten());
        listener.panel.getController().getShareOptions().setNumOfFiles(listener.panel.uploader.getExportedCount());
        listener.panel.getController().getShareOptions().setShareOpId(listener.panel.uploader.getOperationId());
        listener.panel.showDoneState();
      }
      else {
        listener.panel.showError(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesUploadError"), null);
        listener.panel.showReadyState();
      }
    }
  }
}
