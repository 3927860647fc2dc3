/*
 * Forwards each action event it receives, unchanged, to deselectAllSeries on the AnonymPrefsDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllSeriesForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    DeselectAllSeriesForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.deselectAllSeries(event);
    }
}
