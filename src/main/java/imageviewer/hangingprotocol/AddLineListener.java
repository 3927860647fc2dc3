/*
 * Forwards each action event it receives to the owning TextOverlayPanel2's onAddLine, which
 * appends a new line.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddLineListener implements ActionListener {

  final TextOverlayPanel2 owner;

  AddLineListener(TextOverlayPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.onAddLine(e);
  }
}
