/*
 * Forwards each action on seriesRadio to ExportPanel3.onSeriesChanged, which re-checks whether the
 * crop checkbox may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SeriesListener implements ActionListener {
    final ExportPanel3 owner;
 
   SeriesListener(ExportPanel3 owner) {
        this.owner = owner;
    }
 
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onSeriesChanged( ae );
    }
}
