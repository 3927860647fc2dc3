/*
 * Refreshes the font chooser preview whenever the selection in its name or size list changes.
 */
package imageviewer.widgets;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FontSelectionListener implements ListSelectionListener
{
  final FontChooserDialog dialog;
  FontSelectionListener(FontChooserDialog listener) {
    this.dialog = listener;
  }
  public void valueChanged(ListSelectionEvent e)
  {
    dialog.updatePreview();
  }
}
