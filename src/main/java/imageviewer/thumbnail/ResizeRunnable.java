/*
 * Runnable that gives a series panel a new preferred size, then revalidates and repaints it so the
 * enclosing layout picks up the change.
 */
package imageviewer.thumbnail;

import java.awt.Dimension;

class ResizeRunnable implements Runnable {

    final Dimension size;
    final ThumbSeriesPanel panel;

    ResizeRunnable(ThumbSeriesPanel panel, Dimension size) {
        this.panel = panel;
        this.size = size;
    }

    @Override
    public void run() {
        panel.setPreferredSize(size);
        panel.revalidate();
        panel.repaint();
    }
}
