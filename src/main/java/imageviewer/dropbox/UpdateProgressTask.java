/*
 * Moves the bar to the raw progress value and shows that value divided by 100 in the label; 1200
 * against a start total of 2500 reads "(12 / 25)".
 */
package imageviewer.dropbox;

class UpdateProgressTask implements Runnable {
  
  final int percent;
  final UploadProgressListener listener;

  UpdateProgressTask(UploadProgressListener listener, int percent) {
    this.listener = listener;
    this.percent = percent;
  }
  
  @Override
  public void run() {
    listener.panel.statusLabel.setText(listener.statusText + " (" + percent / 100 + " / " + listener.percentDone + ")");
    listener.panel.progressBar.setValue(percent);
  }
}
