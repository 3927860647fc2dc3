/*
 * Forwards each action event from the component it is registered on to
 * KeyBindingsPanel.editViewerBinding.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerBindingEditListener implements ActionListener {
   final KeyBindingsPanel panel;

   ViewerBindingEditListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.editViewerBinding(e);
   }
}
