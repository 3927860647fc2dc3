/*
 * Runnable that rebuilds a study panel's content area as a rows-by-columns grid with 5-pixel gaps,
 * reading the size from the panel when it runs. It then fills the grid row by row with the given
 * series tiles in list order.
 */
package imageviewer.display;

import java.awt.GridLayout;
import java.util.ArrayList;

class GridLayoutUpdater implements Runnable {
    final ArrayList tiles;
    final StudyDisplayPanel panel;

    GridLayoutUpdater(StudyDisplayPanel panel, ArrayList tiles) {
        this.panel = panel;
        this.tiles = tiles;
    }

    @Override
    public void run() {
                    panel.contentPanel.removeAll();
            GridLayout layout = new GridLayout(panel.rows, panel.columns, 5, 5);
            panel.contentPanel.setLayout(layout);
            SeriesDisplayPanel seriesPanel = null;
            for (int i=0; i<tiles.size(); i++) {
                seriesPanel = (SeriesDisplayPanel)tiles.get(i);
                panel.contentPanel.add(seriesPanel);
            }
            panel.contentPanel.validate();
    }
}
