/*
 * Forwards each action event to KeyBindingsPanel.editStudyBinding, using the panel given at
 * construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudyEditListener implements ActionListener {
   final KeyBindingsPanel panel;

   StudyEditListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.editStudyBinding(e);
   }
}
