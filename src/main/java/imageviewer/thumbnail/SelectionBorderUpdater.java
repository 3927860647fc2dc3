/*
 * Shows the owning series panel's selected flag as a two-pixel yellow border, or clears the border
 * when unselected, then repaints so the change appears at once.
 */
package imageviewer.thumbnail;

import java.awt.Color;

import javax.swing.border.LineBorder;

class SelectionBorderUpdater implements Runnable {

    final ThumbSeriesPanel owner;

    SelectionBorderUpdater(ThumbSeriesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.selected) {
            LineBorder border = new LineBorder(Color.YELLOW, 2);
            this.owner.setBorder(border);
        } else {
            this.owner.setBorder(null);
        }

        this.owner.repaint();
    }
}
