/*
 * Forwards each action event from the component it is registered on to
 * KeyBindingsPanel.removeStudyBinding.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudyRemoveListener implements ActionListener {
   final KeyBindingsPanel panel;

   StudyRemoveListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.removeStudyBinding(e);
   }
}
