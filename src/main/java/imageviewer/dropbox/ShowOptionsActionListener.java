/*
 * Forwards the anonymization options button's action to the upload panel, which opens the
 * preferences dialog.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowOptionsActionListener implements ActionListener {
  
  final DropboxUploadPanel panel;

  ShowOptionsActionListener(DropboxUploadPanel panel) {
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    panel.showOptionsDialog(event);
  }
}
