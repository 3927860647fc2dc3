/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * selectAllVisit, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllVisitRelay implements ActionListener {

    final AnonymPrefsDialog host;

    SelectAllVisitRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.selectAllVisit(event);
    }
}
