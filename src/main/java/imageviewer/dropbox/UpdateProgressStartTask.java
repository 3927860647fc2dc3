/*
 * Resets the bar when an export phase starts: the raw total becomes the maximum, the value drops
 * to 0, and the label shows 0 over the total divided by 100.
 */
package imageviewer.dropbox;

class UpdateProgressStartTask implements Runnable {
  
  final int percent;
  final UploadProgressListener listener;

  UpdateProgressStartTask(UploadProgressListener listener, int percent) {
    this.listener = listener;
    this.percent = percent;
  }
  
  @Override
  public void run() {
    listener.panel.statusLabel.setText(listener.statusText + " (0 / " + listener.percentDone + ")");
    listener.panel.progressBar.setIndeterminate(false);
    listener.panel.progressBar.setMinimum(0);
    listener.panel.progressBar.setMaximum(percent);
    listener.panel.progressBar.setValue(0);
  }
}
