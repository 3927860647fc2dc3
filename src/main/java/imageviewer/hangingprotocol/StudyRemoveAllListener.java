/*
 * Forwards each action event from the component it is registered on to
 * KeyBindingsPanel.removeAllStudyBindings.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudyRemoveAllListener implements ActionListener {
   final KeyBindingsPanel panel;

   StudyRemoveAllListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.removeAllStudyBindings(e);
   }
}
