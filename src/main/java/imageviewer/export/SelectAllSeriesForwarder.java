/*
 * Forwards each action event it receives, unchanged, to selectAllSeries on the AnonymPrefsDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllSeriesForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    SelectAllSeriesForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.selectAllSeries(event);
    }
}
