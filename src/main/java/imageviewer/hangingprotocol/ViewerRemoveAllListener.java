/*
 * Forwards each action event from the component it is registered on to
 * KeyBindingsPanel.removeAllViewerBindings.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerRemoveAllListener implements ActionListener {
   final KeyBindingsPanel panel;

   ViewerRemoveAllListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.removeAllViewerBindings(e);
   }
}
