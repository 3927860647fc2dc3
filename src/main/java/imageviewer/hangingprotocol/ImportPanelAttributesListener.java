/*
 * Forwards each ActionEvent it gets to onImportPanelAttributes on the HangingViewDialog fixed at
 * construction, so that dialog's handler can be registered as a separate listener object.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportPanelAttributesListener implements ActionListener {

  // ===================================
  // members
  // ===================================
  final HangingViewDialog target;
  // ===================================
  // constructor
  // ===================================
  ImportPanelAttributesListener(HangingViewDialog target) {
    this.target = target;
  }
  // ===================================
  // public methods
  // ===================================
  @Override
  public void actionPerformed(ActionEvent e) {
    target.onImportPanelAttributes(e);
  }

}
