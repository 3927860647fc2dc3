/*
 * Forwards each action on allImagesRadio to ExportPanel3.onAllImagesChanged, which re-checks
 * whether the crop checkbox may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AllImagesListener implements ActionListener {
    final ExportPanel3 owner;
 
   AllImagesListener(ExportPanel3 owner) {
        this.owner = owner;
    }
 
    @Override
    public void actionPerformed(ActionEvent ae) {
        owner.onAllImagesChanged( ae );
    }
}
