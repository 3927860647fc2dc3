/*
 * Routes action events to addStudyBinding on the key bindings panel, which opens the binding
 * dialog and adds an accepted binding to the study model.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudyAddListener implements ActionListener {
    final KeyBindingsPanel panel;

    StudyAddListener(KeyBindingsPanel panel_) {
        this.panel = panel_;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.addStudyBinding(evt);
    }
}
