/*
 * Forwards each ActionEvent it gets to onImportLaterality on the HangingViewDialog fixed at
 * construction, so that dialog's handler can be registered as a separate listener object.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportLateralityListener implements ActionListener {

  // ===================================
  // members
  // ===================================
  final HangingViewDialog target;
  // ===================================
  // constructor
  // ===================================
  ImportLateralityListener(HangingViewDialog target) {
    this.target = target;
  }
  // ===================================
  // public methods
  // ===================================
  @Override
  public void actionPerformed(ActionEvent e) {
    target.onImportLaterality(e);
  }

}
