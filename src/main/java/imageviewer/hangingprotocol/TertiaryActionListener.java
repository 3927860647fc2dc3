/*
 * Routes each action event to the owning frame panel's importInstanceField method, passing the
 * event along unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TertiaryActionListener implements ActionListener {

  final HangingProtocolFramePanel owner;

  TertiaryActionListener(HangingProtocolFramePanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.importInstanceField(e);
  }
}
