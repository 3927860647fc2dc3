/*
 * Forwards any action event to the owning series panel so that it loads its current image; the
 * event itself is ignored.
 */
package imageviewer.thumbnail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {

    final ThumbSeriesPanel owner;

    PanelActionListener(ThumbSeriesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.loadCurrentImage();
    }
}
