/*
 * Routes each action event to the owning frame panel's importAcquisitionField method, passing the
 * event along unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QuaternaryActionListener implements ActionListener {

  final HangingProtocolFramePanel owner;

  QuaternaryActionListener(HangingProtocolFramePanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.importAcquisitionField(e);
  }
}
