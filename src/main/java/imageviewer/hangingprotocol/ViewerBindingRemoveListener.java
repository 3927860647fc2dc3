/*
 * Forwards each action event from the component it is registered on to
 * KeyBindingsPanel.removeViewerBinding.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerBindingRemoveListener implements ActionListener {
   final KeyBindingsPanel panel;

   ViewerBindingRemoveListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.removeViewerBinding(e);
   }
}
