/*
 * Forwards each action event to the owning panel's onRemoveLine, which drops the selected line;
 * the remove button registers it.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveLineListener implements ActionListener {

  final TextOverlayPanel2 owner;

  RemoveLineListener(TextOverlayPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.onRemoveLine(e);
  }
}
