/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * deselectAllStudy, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllStudyRelay implements ActionListener {

    final AnonymPrefsDialog host;

    DeselectAllStudyRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.deselectAllStudy(event);
    }

}
