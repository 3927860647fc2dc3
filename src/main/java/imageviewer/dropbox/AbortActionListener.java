/*
 * Forwards the abort button's action to the upload panel, which disables the button and cancels
 * the running exporter.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AbortActionListener implements ActionListener {
  
  final DropboxUploadPanel panel;

  AbortActionListener(DropboxUploadPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {
    panel.abortUpload(event);
  }
}
