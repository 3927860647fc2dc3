/*
 * Routes each action event to the owning frame panel's swapTopRowPair method, passing the event
 * along unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryActionListener implements ActionListener {

  final HangingProtocolFramePanel owner;

  PrimaryActionListener(HangingProtocolFramePanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.swapTopRowPair(e);
  }
}
