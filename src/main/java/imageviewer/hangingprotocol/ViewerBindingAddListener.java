/*
 * Forwards each action event from the component it is registered on to
 * KeyBindingsPanel.addViewerBinding.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerBindingAddListener implements ActionListener {
   final KeyBindingsPanel panel;

   ViewerBindingAddListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.addViewerBinding(e);
   }
}
