/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * selectAllStudy, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllStudyRelay implements ActionListener {

    final AnonymPrefsDialog host;

    SelectAllStudyRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.selectAllStudy(event);
    }

}
