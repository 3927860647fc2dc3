/*
 * Routes each action event to the owning frame panel's importSeriesField method, passing the event
 * along unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {

  final HangingProtocolFramePanel owner;

  SecondaryActionListener(HangingProtocolFramePanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.importSeriesField(e);
  }
}
