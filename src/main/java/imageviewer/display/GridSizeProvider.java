/*
 * Reports a grid size for a study panel. Mode 0 gives the panel's own columns and rows, and mode 1
 * gives the tile grid of its active series panel. Any other mode, or mode 1 with no active panel,
 * reports 1 by 1.
 */
package imageviewer.display;

import imageviewer.widgets.SizeSource;

public class GridSizeProvider implements SizeSource {

    private StudyDisplayPanel panel = null;
    private int mode = 0;

    public GridSizeProvider(StudyDisplayPanel panel, int mode) {
        this.panel = panel;
        this.mode = mode;
    }
    
    @Override
    public int getColumnCount() {
        if (mode == 0) {
            return panel.getColumns();
        } else if (mode == 1) {
            SeriesDisplayPanel sdp = panel.getActivePanel();
            if (sdp != null) {
                return sdp.getTileColumns();
            }
        }
        return 1;
    }

    @Override
    public int getRowCount() {
        if (mode == 0) {
            return panel.getRows();
        } else if (mode == 1) {
            SeriesDisplayPanel sdp = panel.getActivePanel();
            if (sdp != null) {
                return sdp.getTileRows();
            }
        }
        return 1;    
    }

}
