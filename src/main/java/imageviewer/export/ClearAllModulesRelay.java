/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * clearAllModules, so the dialog does the actual clearing.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAllModulesRelay implements ActionListener {

    final AnonymPrefsDialog host;

    ClearAllModulesRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.clearAllModules(event);
    }
}
