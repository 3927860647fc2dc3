/*
 * Forwards each action event to the owning panel's onRemoveAllLines, which clears the model; the
 * remove-all button registers it.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveAllLinesListener implements ActionListener {

  final TextOverlayPanel2 owner;

  RemoveAllLinesListener(TextOverlayPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.onRemoveAllLines(e);
  }
}
