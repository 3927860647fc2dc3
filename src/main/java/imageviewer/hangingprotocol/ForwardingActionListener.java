/*
 * Passes every action event it receives straight to the target dialog's onOk method, keeping no
 * state besides that target.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener {

  final AssociatedActionDialog target;

  ForwardingActionListener(AssociatedActionDialog target) {
    this.target = target;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    target.onOk(e);
  }
}
