/*
 * Relays each tick of the hover tool panel's hide timer to that panel's hidePopup, closing the
 * floating tool bar.
 */
package imageviewer.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HoverHideListener implements ActionListener {
    final HoverToolPanel owner;

    HoverHideListener(HoverToolPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.hidePopup();
    }
}
