/*
 * Refreshes the font chooser preview after the bold or italic checkbox or the color combo fires an
 * action.
 */
package imageviewer.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviewUpdateListener implements ActionListener {
final FontChooserDialog dialog;
PreviewUpdateListener(FontChooserDialog listener) {
  this.dialog = listener;
}
public void actionPerformed(ActionEvent e) {
  dialog.updatePreview();
}
}
