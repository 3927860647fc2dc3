/*
 * Forwards the anonymize checkbox's action to the upload panel, which stores the choice and
 * switches the options button on or off.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnonymizeActionListener implements ActionListener {
  
  final DropboxUploadPanel panel;

  AnonymizeActionListener(DropboxUploadPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {
    panel.onAnonymizeToggled(event);
  }
}
