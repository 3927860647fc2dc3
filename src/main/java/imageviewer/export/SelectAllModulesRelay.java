/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * selectAllModules, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllModulesRelay implements ActionListener {

    final AnonymPrefsDialog host;

    SelectAllModulesRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.selectAllModules(event);
    }

}
