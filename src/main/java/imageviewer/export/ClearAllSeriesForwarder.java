/*
 * Forwards each action event it receives, unchanged, to clearAllSeries on the AnonymPrefsDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAllSeriesForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    ClearAllSeriesForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.clearAllSeries(event);
    }
}
