/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * deselectAllModules, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllModulesRelay implements ActionListener {

    final AnonymPrefsDialog host;

    DeselectAllModulesRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.deselectAllModules(event);
    }
}
